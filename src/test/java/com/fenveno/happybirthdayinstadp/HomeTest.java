/*
 * Robolectric tests of the home screen, AgreementActivity. Each tile must start its screen, and
 * the two editor tiles must also store a frame type. Sharing must wrap a send intent in a chooser,
 * the privacy row must start a viewer only when one can resolve it, and the consent dialog must
 * show on first launch and come back from its row. Each test builds a fresh activity through the
 * full lifecycle with setup().
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.storage.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Clicks the view and pops the next intent the activity started from Robolectric's queue, so
     * each call sees only what that click started, or null when it started nothing.
     */
    private static Intent click(AgreementActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreensAndSaveTheFrameType() {
        AgreementActivity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        assertEquals(CategoryActivity.class.getName(), click(home, R.id.llPhotoEditor).getComponent().getClassName());
        // The default of -1 tells an unset key apart from a stored 0; the wallpaper tile then
        // overwrites the same key with 1.
        assertEquals(0, AppUtils.getInt(AppUtils.frameTypeKey, -1, home));
        assertEquals(CategoryActivity.class.getName(), click(home, R.id.llWallpapers).getComponent().getClassName());
        assertEquals(1, AppUtils.getInt(AppUtils.frameTypeKey, -1, home));
        assertEquals(ViewFilesActivity.class.getName(), click(home, R.id.llMyWork).getComponent().getClassName());

        Intent chooser = click(home, R.id.llShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra; that intent's text
        // must hold a "details?id=" link naming this package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + home.getPackageName()));
    }

    @Test
    public void privacyPolicyOpensOnlyWhenABrowserIsThere() {
        AgreementActivity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // With no app able to handle the link, the click starts nothing.
        assertEquals(null, click(home, R.id.llPrivacyPolicy));

        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        // Registers a made-up browser component and an ACTION_VIEW filter with the default
        // category and the https scheme, so an implicit view intent for an https link now resolves
        // to it.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, filter);
        Intent view = click(home, R.id.llPrivacyPolicy);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", Uri.parse(view.getDataString()).getScheme());
    }

    @Test
    public void consentFormShowsUntilDismissedAndTheRowReopensIt() {
        AgreementActivity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(first);
        assertTrue(first.isShowing());
        first.dismiss();
        // Idling the main looper runs what the dismissal posted, so the second launch sees the
        // form as answered.
        shadowOf(Looper.getMainLooper()).idle();

        // Clearing the shadow's latest dialog means a null below proves the second launch showed
        // no form at all.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(AgreementActivity.class).setup();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        home.findViewById(R.id.llGDPRPolicy).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        // The row builds a new dialog rather than reshowing the dismissed one.
        assertFalse(again == first);
    }
}
