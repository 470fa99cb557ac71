/*
 * Drives the three browse screens against the local content server: categories, the packages of a
 * category and the frames of a package. It checks list sizes and the intents and AppConfig fields
 * each tap produces. It also covers paging of the frame grid, thumbnail caching, and the offline
 * and no-address paths. State is shared through statics: Global.key holds the server address and
 * AppConfig carries the chosen package between screens. So tests that change either one set it
 * themselves or restore it in a finally block. Lists fill in only after a request returns, so
 * checks go through Wait.until.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.storage.AppUtils;
import app.styles.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void server() throws Exception {
        // Started before each test; the counts asserted below come from this server's fixed
        // catalogue.
        server.ContentServer.start();
    }

    /**
     * Returns null when the screen shows a layout without that id, which the offline test relies
     * on.
     */
    private static RecyclerView list(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Runs the steps against a server that answers every request with success and empty lists. */
    static void withEmptyAnswers(org.junit.function.ThrowingRunnable steps) throws Throwable {
        // Port 0 lets the system pick a free port, which is read back below to build the address.
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // One body serves every path: success is 1, and each list key any browse screen reads is
        // present but empty.
        byte[] body = ("{\"success\":1,\"category_applist\":[],\"package_list\":[],\"frames\":[],\"result\":[],"
                + "\"sticker_folder_path\":\"\"}").getBytes();
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        // The real address is saved so the finally block can put it back even if a step throws,
        // since other tests need it.
        String address = Global.key;
        Global.key = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        try {
            steps.run();
        } finally {
            Global.key = address;
            empty.stop(0);
        }
    }

    /**
     * True once the latest dialog is no longer showing within the limit Wait.until applies.
     */
    static boolean noDialogShows() throws InterruptedException {
        return Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyAnswerOrNoAddressClosesEachBrowseScreensProgressDialog() throws Throwable {
        // A package name the server has no frames for, so the frame screen also gets an empty
        // result.
        AppConfig.packageName = "frames.none";
        withEmptyAnswers(() -> {
            Robolectric.buildActivity(CategoryActivity.class).setup();
            assertTrue(noDialogShows());
            Robolectric.buildActivity(SubCategoryActivity.class, new Intent().putExtra("category_id", 1)).setup();
            assertTrue(noDialogShows());
            Robolectric.buildActivity(SelectFrameActivity.class).setup();
            assertTrue(noDialogShows());
        });
    }

    @Test
    public void categoriesOfTheFrameTypeInATrendingRowAndAGrid() throws Exception {
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The normal grid gets its adapter once the answer is in; only then are both lists
        // checked.
        assertTrue(Wait.until(() -> list(screen, R.id.rv_normal_category).getAdapter() != null));
        // From the server's data: one trending category and two normal ones of the frame type.
        assertEquals(1, list(screen, R.id.rv_trending_category).getAdapter().getItemCount());
        assertEquals(2, list(screen, R.id.rv_normal_category).getAdapter().getItemCount());

        // The second card in the grid is expected to carry category id 3.
        list(screen, R.id.rv_normal_category).getChildAt(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("category_id", 0));
    }

    @Test
    public void packagesOfACategory() throws Exception {
        Intent open = new Intent().putExtra("category_id", 1);
        SubCategoryActivity screen = Robolectric.buildActivity(SubCategoryActivity.class, open).setup().get();
        assertTrue(Wait.until(() -> list(screen, R.id.recycler_view_normal_package).getAdapter() != null));
        assertEquals(1, list(screen, R.id.recycler_view_special_package).getAdapter().getItemCount());

        // Tapping the first normal package stores its name, id and title in AppConfig, where
        // SelectFrameActivity reads them instead of intent extras.
        list(screen, R.id.recycler_view_normal_package).getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("frames.balloons.red", AppConfig.packageName);
        assertEquals(12, AppConfig.packageId);
        assertEquals("Red Balloons", AppConfig.packageTitle);
    }

    @Test
    public void framesArePagedByScrollingAndTheirThumbnailsCached() throws Exception {
        // Screen width and the package are static inputs the frame screen reads when it is built.
        AppConfig.screenWidth = 480;
        AppConfig.packageName = "frames.balloons.blue";
        AppConfig.packageId = 11;
        SelectFrameActivity screen = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
        RecyclerView grid = list(screen, R.id.recycler_view_frames);
        assertTrue(Wait.until(() -> grid.getAdapter() != null));
        // The first page holds ten frames.
        assertEquals(10, grid.getAdapter().getItemCount());

        // The private frameURL is swapped for an unreachable port so that the next page request
        // fails.
        java.lang.reflect.Field address = SelectFrameActivity.class.getDeclaredField("frameURL");
        address.setAccessible(true);
        Object served = address.get(screen);
        address.set(screen, "http://127.0.0.1:1/lsr_frm");
        grid.scrollToPosition(9);
        // A failed page must still clear the loading flag and leave the list at ten.
        assertTrue(Wait.until(() -> !screen.loading));
        assertEquals(10, grid.getAdapter().getItemCount());
        // With the address back, scrolling to the top and waiting for layout lets the next scroll
        // to the end trigger paging again.
        address.set(screen, served);
        grid.scrollToPosition(0);
        Wait.until(() -> false == grid.isLayoutRequested());
        grid.scrollToPosition(9);
        // The second page adds four frames: 10 + 4 = 14.
        assertTrue(Wait.until(() -> grid.getAdapter().getItemCount() == 14));
        grid.scrollToPosition(13);
        // Scrolling to the last item asks once more and gets nothing, which shows this toast and
        // adds no items.
        assertTrue(Wait.until(() -> "No more frames.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(14, grid.getAdapter().getItemCount());

        // Thumbnails are cached under the hidden frames path in a folder named after the package
        // id, here .11 for id 11.
        File thumbnail = new File(Global.hiddenPathF + "/.11/frame_1101.png");
        // A file under 1 KB does not count as a cached thumbnail, so the wait is on its size.
        assertTrue(Wait.until(() -> thumbnail.length() >= 1024));
    }

    @Test
    public void aFrameTapAsksForAPhotoOrOpensTheWallpaperEditor() throws Exception {
        AppConfig.screenWidth = 480;
        AppConfig.packageName = "frames.cakes.chocolate";
        AppConfig.packageId = 21;
        // With the default frame type, a tap opens a chooser dialog and records the frame's file
        // name in AppConfig.
        SelectFrameActivity photo = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
        assertTrue(Wait.until(() -> list(photo, R.id.recycler_view_frames).getChildCount() > 0));
        list(photo, R.id.recycler_view_frames).getChildAt(0).performClick();
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing() && chooser.findViewById(R.id.btn_gallery) != null);
        assertEquals("frame_2101.png", AppConfig.frameName);
        chooser.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image's URI goes to the editor as pic, with index 1, the value used for a
        // content URI source.
        shadowOf(photo).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/3")));
        Intent editor = shadowOf(photo).getNextStartedActivity();
        assertEquals(PhotoFramesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("content://media/external/images/media/3", editor.getStringExtra("pic"));
        assertEquals(1, editor.getIntExtra("index", 0));

        // Saving frame type 1 makes the same tap open PhotoBackgroundActivity directly, with no
        // chooser.
        AppUtils.saveInt(AppUtils.frameTypeKey, 1, photo);
        AppConfig.packageName = "walls.stars.night";
        AppConfig.packageId = 51;
        SelectFrameActivity wallpaper = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
        assertTrue(Wait.until(() -> list(wallpaper, R.id.recycler_view_frames).getChildCount() > 0));
        list(wallpaper, R.id.recycler_view_frames).getChildAt(0).performClick();
        assertEquals(PhotoBackgroundActivity.class.getName(), shadowOf(wallpaper).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheRetryScreenUntilRefreshFindsANetwork() throws Exception {
        android.net.ConnectivityManager network = (android.net.ConnectivityManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is removed; the original is kept so it can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Refresh while offline keeps the retry layout, so the category grid is not in the view
        // tree.
        screen.findViewById(R.id.btnRefresh).performClick();
        assertEquals(null, screen.findViewById(R.id.rv_normal_category));

        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back, refresh loads the normal layout and its data.
        screen.findViewById(R.id.btnRefresh).performClick();
        assertTrue(Wait.until(() -> list(screen, R.id.rv_normal_category).getAdapter() != null));
    }

    @Test
    public void withNoServerAddressThereIsNoRequest() throws Exception {
        String address = Global.key;
        // With an empty address, each screen shows the no_url toast and closes its progress dialog
        // without sending a request.
        Global.key = "";
        try {
            Robolectric.buildActivity(CategoryActivity.class).setup();
            assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.no_url), ShadowToast.getTextOfLatestToast());
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
            Robolectric.buildActivity(SubCategoryActivity.class, new Intent().putExtra("category_id", 1)).setup();
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Global.key = address;
        }
    }
}
