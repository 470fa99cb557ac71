/*
 * Makes downloadable-font requests resolvable in tests. It registers StandInFontProvider inside a
 * package named com.google.android.gms with a matching signature, then creates the provider under
 * its authority.
 */
package com.fenveno.happybirthdayinstadp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.util.Base64;

import org.robolectric.Robolectric;

import fonts.StandInFontProvider;

/** Installs the stand-in font provider the way Google Play services would be on a device. */
final class FontHost {
    static void install(Context context) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = StandInFontProvider.AUTHORITY;
        provider.packageName = "com.google.android.gms";
        provider.name = StandInFontProvider.class.getName();
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        PackageInfo host = new PackageInfo();
        host.packageName = provider.packageName;
        host.applicationInfo = provider.applicationInfo;
        host.providers = new ProviderInfo[]{provider};
        // The first certificate in the resource array is Base64-decoded into the package
        // signature, so the certificate check a font request makes against this package can pass.
        String cert = context.getResources().getStringArray(R.array.com_google_android_gms_fonts_certs_standin)[0];
        host.signatures = new Signature[]{new Signature(Base64.decode(cert, Base64.DEFAULT))};
        shadowOf(context.getPackageManager()).installPackage(host);
        // Creating the provider with this ProviderInfo attaches it to the authority that font
        // requests query.
        Robolectric.buildContentProvider(StandInFontProvider.class).create(provider);
    }
}
