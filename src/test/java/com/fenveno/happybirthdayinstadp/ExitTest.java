/*
 * Checks the exit flow from AgreementActivity. Back opens ExitActivity, which lists the saved app
 * and opens its store link, and which reports the user's choice as a code in its result intent.
 * Back answers 12 and leaves the home screen open. Exit answers 11 and finishes itself, and once
 * that result is delivered the home screen finishes too.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.styles.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    /**
     * Presses back on home and builds the ExitActivity from the intent that back started.
     */
    private static ExitActivity exitFrom(AgreementActivity home) {
        home.onBackPressed();
        Intent open = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ExitActivity.class, open).setup().get();
    }

    /**
     * Robolectric does not pass results between the activities it builds, so the exit screen's
     * code and data are delivered to home by hand.
     */
    private static void answer(AgreementActivity home, ExitActivity exit) {
        Intent request = new Intent(home, ExitActivity.class);
        shadowOf(home).receiveResult(request, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
    }

    @Test
    public void theExitScreenListsOurAppsAndExitClosesTheAppWhileBackKeepsIt() throws Exception {
        AppConfig.screenWidth = 480;
        // The list is reset before one app is saved at index 0, so the exit screen shows exactly
        // one.
        Global.appList = new ArrayList<>();
        Global.adRepository.saveApp(new JSONObject().put("app_image", "http://127.0.0.1:8642/img/app/party.png")
                .put("app_url", "https://store.example/apps/party").put("app_name", "Party Cards"), 0);
        AgreementActivity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        ExitActivity exit = exitFrom(home);
        RecyclerView apps = exit.findViewById(R.id.recycler_view_our_apps);
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.getChildAt(0).findViewById(R.id.img_frame_type).performClick();
        assertEquals("https://store.example/apps/party", shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.moreapp).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(exit).getNextStartedActivity().getAction());

        exit.findViewById(R.id.llBack).performClick();
        assertEquals("12", shadowOf(exit).getResultIntent().getStringExtra("code"));
        answer(home, exit);
        assertFalse(home.isFinishing());

        ExitActivity again = exitFrom(home);
        again.findViewById(R.id.btnExit).performClick();
        assertEquals("11", shadowOf(again).getResultIntent().getStringExtra("code"));
        assertTrue(again.isFinishing());
        answer(home, again);
        assertTrue(home.isFinishing());
    }
}
