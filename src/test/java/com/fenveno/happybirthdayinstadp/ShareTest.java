/*
 * Tests the share screen and the saved-photos grid against an in-memory media store. Before each
 * test, device() installs a fresh MediaStoreHost and sets a 480 pixel screen width. Photos are
 * small bitmaps saved through AppUtils.saveToGallery, and the tests check the intents that buttons
 * start and the rows left after deletes. The static ViewFilesActivity.imageItems list ties the two
 * screens together: the grid fills it and the pager deletes from it by position.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.storage.AppUtils;
import app.styles.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreHost media;

    @Before
    public void device() {
        media = MediaStoreHost.install();
        AppConfig.screenWidth = 480;
    }

    /**
     * Saves a 20 by 20 bitmap under the given name and returns the name for later lookups.
     */
    private String save(String name) {
        AppUtils.saveToGallery(app, null, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), name);
        return name;
    }

    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Share buttons may wrap their intent in a chooser; unwrapping lets callers check the
        // inner intent either way.
        return Intent.ACTION_CHOOSER.equals(chooser.getAction()) ? chooser.getParcelableExtra(Intent.EXTRA_INTENT) : chooser;
    }

    private static void confirmDelete(Activity screen) {
        // Taps delete, confirms with the dialog's positive button, then idles the main looper so
        // the delete and its follow-up run before any assertion.
        screen.findViewById(R.id.imgDel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSavedPhotoIsSharedSetRatedAndDeleted() {
        String name = save("20261216_101010_FFS.jpg");
        Uri photo = AppUtils.getImageUri(name, app);
        Intent open = new Intent().putExtra("filename", name).putExtra("choice", 1);
        PhotoShareActivity screen = Robolectric.buildActivity(PhotoShareActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgImage).getVisibility());
        // The square photo area is exactly as tall as the 480 pixel width set in device().
        assertEquals(480, screen.findViewById(R.id.llSquarePhoto).getLayoutParams().height);

        Intent share = click(screen, R.id.imgShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(photo, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
        // Each of the three app buttons addresses its send intent to one fixed app package.
        assertEquals("com.whatsapp", click(screen, R.id.imgWp).getPackage());
        assertEquals("com.facebook.katana", click(screen, R.id.imgFb).getPackage());
        assertEquals("com.instagram.android", click(screen, R.id.imgIg).getPackage());
        Intent setAs = click(screen, R.id.imgSetWall);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(photo, setAs.getData());
        assertTrue(click(screen, R.id.imgRate).getDataString().endsWith("details?id=" + app.getPackageName()));

        // With the store locked, the delete throws a recoverable security exception, so the row
        // stays and the screen stays open.
        media.locked = true;
        confirmDelete(screen);
        assertEquals(1, media.count());
        assertTrue(!screen.isFinishing());
        media.locked = false;
        // After unlocking, an OK result under request code 4147 makes the screen retry the delete;
        // the row goes and the screen finishes with RESULT_OK.
        shadowOf(screen).callOnActivityResult(4147, Activity.RESULT_OK, null);
        assertEquals(0, media.count());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myWorkListsSavedPhotosOpensOneAndReloadsAfterADelete() {
        ViewFilesActivity empty = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        // No saved photos gives an empty adapter rather than a failure.
        assertEquals(0, ((GridView) empty.findViewById(R.id.gridFiles)).getAdapter().getCount());

        save("20261216_101010_FFS.jpg");
        save("20261216_111111_FFS.jpg");
        ViewFilesActivity files = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        GridView grid = files.findViewById(R.id.gridFiles);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking position 1 must pass that position on, and the pager must open on page 1.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("position", -1));

        PhotoShareActivity pager = Robolectric.buildActivity(PhotoShareActivity.class, open).setup().get();
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        confirmDelete(pager);
        assertEquals(1, media.count());
        // Passing the pager's result back makes the grid reload. The one item left is the
        // second-saved file, so the page at position 1 was the one removed.
        shadowOf(files).receiveResult(open, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("20261216_111111_FFS.jpg", ViewFilesActivity.imageItems.get(0).getDisplayName());
    }

    @Test
    public void deletingAPagePastTheEndShowsAnErrorAndKeepsTheScreen() {
        save("20261216_101010_FFS.jpg");
        // Building the grid fills the shared imageItems list that the pager reads.
        Robolectric.buildActivity(ViewFilesActivity.class).setup();
        PhotoShareActivity pager = Robolectric.buildActivity(PhotoShareActivity.class, new Intent().putExtra("choice", 2)).setup().get();
        // Emptying the list leaves the pager's page pointing past the end, so the delete must fail
        // with the error toast, remove nothing and keep the screen open.
        ViewFilesActivity.imageItems.clear();
        confirmDelete(pager);
        assertEquals(app.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, media.count());
        assertTrue(!pager.isFinishing());
    }
}
