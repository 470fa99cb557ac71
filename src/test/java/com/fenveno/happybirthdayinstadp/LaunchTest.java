package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.styles.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashPreparesTheAppAndOpensTheHomeScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppStart.waitForStartedActivity(splash, 10_000);
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AppConfig.screenWidth > 0 && AppConfig.screenHeight > 0);
        assertTrue(new File(Global.accountPath).isDirectory());
    }
}
