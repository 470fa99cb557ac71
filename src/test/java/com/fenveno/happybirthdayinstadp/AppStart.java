/*
 * Boots the app the way a launcher would and prints the text of the first real screen. It starts
 * the local content server and the font provider, then resolves the manifest's launcher activity.
 * It idles the main looper until that activity starts another one, then builds that one too. The
 * visible text of its view tree, and of any dialog over it, goes to standard output.
 */
package com.fenveno.happybirthdayinstadp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric plays the device and the content server stand-in runs on loopback. The
 * launcher activity that the manifest names starts, the run follows the app to the home screen and
 * prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Content server stand-in at " + server.ContentServer.start());
        Application app = RuntimeEnvironment.getApplication();
        // Registered before any activity is built, so that fonts requested during setup can
        // resolve.
        FontHost.install(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by name from the launch intent, so the run follows whichever
        // activity the manifest marks as launcher.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Gives the splash up to ten seconds; a null result here would stop the run on the next
        // line.
        Intent next = waitForStartedActivity(splash, 10_000);
        System.out.println("Splash handed over to " + next.getComponent().getShortClassName());
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Drains work posted during setup so the printed views show loaded content.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("The home screen shows:");
        print(home.getWindow().getDecorView());
        // Only the most recent dialog is checked, and only while it is still showing.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Over it, a dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** Lets the main thread run until the activity starts another one. */
    static Intent waitForStartedActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        // Each pass runs queued main-thread tasks and then sleeps 20 ms, so work started by the
        // activity can post back. The loop stops at the first started intent or at the deadline.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Null when the deadline passes with no activity started.
        return next;
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only non-empty text is printed, one bracketed line per view, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
