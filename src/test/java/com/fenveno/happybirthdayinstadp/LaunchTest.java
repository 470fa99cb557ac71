/*
 * Tests the launch screen with the content server running: it must size the screen, create the
 * account folder, load the ad data and hand over to the home screen. A storage permission denial
 * must lead to a new request until rationale is refused, and then the screen closes.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.storage.AppUtils;
import app.styles.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashPreparesTheAppAndOpensTheHomeScreen() throws Exception {
        // Started before the splash so that its network requests get an answer.
        server.ContentServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits, with a limit of 10_000, for the splash to start its next screen.
        Intent next = AppStart.waitForStartedActivity(splash, 10_000);
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AppConfig.screenWidth > 0 && AppConfig.screenHeight > 0);
        assertTrue(new File(Global.accountPath).isDirectory());
        // the ad config, its placements and the app list arrive from the server
        for (int i = 0; i < 500 && Global.adRepository.getApps() == null; i++) {
            // Up to 500 rounds of idling plus 20 ms sleeps, about ten seconds, so answers posted
            // to the main looper get applied.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Three apps, ads enabled and a per-screen unit id must all come from the server's
        // answers.
        assertEquals(3, Global.adRepository.getApps().size());
        assertTrue(Global.adRepository.getAdv().isAdsEnabled());
        assertEquals("stand-in/banner_CategoryActivity", AppUtils.getAdUnitId("banner_CategoryActivity"));
    }

    @Test
    public void aStorageDenialAsksAgainUntilTheUserSaysNeverAsk() {
        // Built without setup, so onCreate never runs and the test drives the permission callback
        // directly with request code 1.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // While rationale is allowed, denying the first storage permission leads to a new request
        // and the screen stays open.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        splash.onRequestPermissionsResult(1, asked, denied);
        Object request = shadowOf(splash).getLastRequestedPermission();
        assertTrue(request != null && !splash.isFinishing());

        // Once rationale is refused, as after a "never ask again" answer, no new request is made
        // and the screen finishes. The last request is then still the same object.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        splash.onRequestPermissionsResult(1, asked, denied);
        assertTrue(request == shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
    }
}
