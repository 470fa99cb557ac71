/*
 * Tests the sticker store and the sticker picker against the test content server, polling with
 * Wait.until because downloads finish in the background and reach views through the main looper.
 * The store lists packs and downloads or removes one on a tap. The picker shows the stickers of
 * downloaded packs a page at a time, loads more when scrolled to the end, and returns a tapped
 * sticker's file path. Global.adRepository holds the pack and sticker records both screens read,
 * so tests mark packs downloaded there directly. Some tests change Global.key and restore it
 * afterwards.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.styles.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    @Before
    public void server() throws Exception {
        server.ContentServer.start();
        // Card and grid sizes are computed from this width.
        AppConfig.screenWidth = 480;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void theStoreDownloadsAFreePackOnATapAndRemovesIt() throws Exception {
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView trending = list(store, R.id.rv_special_sticker_package);
        // The list is bound asynchronously, so the test waits for a first child before counting;
        // the server offers one special pack and one normal pack.
        assertTrue(Wait.until(() -> trending.getAdapter() != null && trending.getChildCount() > 0));
        assertEquals(1, trending.getAdapter().getItemCount());
        assertEquals(1, list(store, R.id.rv_normal_sticker_package).getAdapter().getItemCount());

        // Kept to check that showing the download badge does not change the card's height.
        int cardHeight = trending.getChildAt(0).getHeight();
        // Tapping a free pack downloads it, and the repository must then record pack 7 with its 20
        // stickers.
        trending.getChildAt(0).performClick();
        assertTrue(Wait.until(() -> Global.adRepository.getDownloadedStickerPacks() != null));
        assertEquals(7, Global.adRepository.getDownloadedStickerPacks().get(0).getId());
        assertEquals(20, Global.adRepository.getStickers(7).size());
        View badge = trending.getChildAt(0).findViewById(R.id.txt_download_badge);
        assertTrue(Wait.until(() -> badge.getVisibility() == View.VISIBLE && badge.getHeight() > 0));
        // The badge must show with a real height while the card keeps its height, and the other
        // list must still be laid out.
        assertEquals(cardHeight, trending.getChildAt(0).getHeight());
        assertTrue(list(store, R.id.rv_normal_sticker_package).getHeight() > 0);

        trending.getChildAt(0).findViewById(R.id.btnRemoveStickerPack).performClick();
        // Removing the only downloaded pack leaves null, not an empty list.
        assertNull(Global.adRepository.getDownloadedStickerPacks());
    }

    @Test
    public void thePickerPagesAPacksStickersAndReturnsTheTappedImage() throws Exception {
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        assertTrue(Wait.until(() -> Global.adRepository.getStickerPacks(true) != null));
        // Marks pack 7 downloaded in the repository directly, so the picker has a pack without
        // going through the store's tap.
        Global.adRepository.markStickerPackDownloaded("7", true);
        store.finish();

        SelectStickerPackActivity picker = Robolectric.buildActivity(SelectStickerPackActivity.class).setup().get();
        RecyclerView grid = list(picker, R.id.rvStickers);
        // The first page of pack 7 holds 20 stickers.
        assertTrue(Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 20));
        String address = Global.key;
        // An address on loopback port 1 makes the next page's request fail; the loading flag must
        // clear and the count must stay at 20.
        Global.key = "http://127.0.0.1:1/";
        grid.scrollToPosition(19);
        assertTrue(Wait.until(() -> !picker.isLoadingMore));
        assertEquals(20, grid.getAdapter().getItemCount());
        Global.key = address;
        // Scrolling back to the top and waiting for layout before scrolling to the end again lets
        // the end-of-list load fire a second time, now with the real address, and five more
        // stickers arrive.
        grid.scrollToPosition(0);
        Wait.until(() -> !grid.isLayoutRequested());
        grid.scrollToPosition(19);
        assertTrue(Wait.until(() -> grid.getAdapter().getItemCount() == 25));
        File image = new File(Global.hiddenPathS + "/.7/sticker_701.png");
        // The first sticker's image is saved under the pack's hidden folder .7; at least 1024
        // bytes means a full file was written.
        assertTrue(Wait.until(() -> image.length() >= 1024));

        grid.scrollToPosition(0);
        Wait.until(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Tapping a sticker ends the picker with RESULT_OK and the path of its local file in
        // imgPath.
        assertEquals(image.getPath(), shadowOf(picker).getResultIntent().getStringExtra("imgPath"));
    }

    @Test
    public void aPackChosenWhileAPageIsLoadingGetsOnlyItsOwnStickers() throws Exception {
        Robolectric.buildActivity(StickerStoreActivity.class).setup();
        assertTrue(Wait.until(() -> Global.adRepository.getStickerPacks(true) != null));
        Global.adRepository.markStickerPackDownloaded("7", true);
        Global.adRepository.markStickerPackDownloaded("8", true);
        SelectStickerPackActivity picker = Robolectric.buildActivity(SelectStickerPackActivity.class).setup().get();
        RecyclerView grid = list(picker, R.id.rvStickers);
        // With packs 7 and 8 downloaded, the picker first shows six stickers, which the check on
        // getStickers(8) below ties to pack 8.
        assertTrue(Wait.until(() -> grid.getAdapter().getItemCount() == 6));
        picker.onStickerPackClick(1);
        assertTrue(Wait.until(() -> grid.getAdapter().getItemCount() == 20));
        grid.scrollToPosition(19);
        // Measuring and laying out by hand runs the scroll callbacks at once, so a next-page load
        // for pack 7 is in flight when the check below runs.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        assertTrue(picker.isLoadingMore);
        // Pack 8 is chosen while that page is still loading. After the late answer is let through,
        // pack 8 must still hold only its own six stickers, and the grid must show six with
        // loading done.
        picker.onStickerPackClick(0);
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(6, Global.adRepository.getStickers(8).size());
        assertTrue(Wait.until(() -> grid.getAdapter().getItemCount() == 6 && !picker.isLoadingMore));
    }

    @Test
    public void anEmptyAnswerOrNoAddressClosesTheStickerScreensDialogs() throws Throwable {
        BrowseTest.withEmptyAnswers(() -> {
            Robolectric.buildActivity(StickerStoreActivity.class).setup();
            // Whatever dialog the store opened while loading must be closed even when the answer
            // is empty.
            assertTrue(BrowseTest.noDialogShows());
        });
        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
        RecyclerView trending = list(store, R.id.rv_special_sticker_package);
        assertTrue(Wait.until(() -> trending.getChildCount() > 0));
        BrowseTest.withEmptyAnswers(() -> {
            // The same holds for a download tap and for opening the picker.
            trending.getChildAt(0).performClick();
            assertTrue(BrowseTest.noDialogShows());
            Global.adRepository.markStickerPackDownloaded("7", true);
            Robolectric.buildActivity(SelectStickerPackActivity.class).setup();
            assertTrue(BrowseTest.noDialogShows());
        });
        String address = Global.key;
        // With an empty address the picker must not leave its dialog showing; the finally block
        // restores the address so later tests still reach the server.
        Global.key = "";
        try {
            Robolectric.buildActivity(SelectStickerPackActivity.class).setup();
            assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Global.key = address;
        }
    }

    @Test
    public void thePickerOpensTheStoreAndReloadsItsPacksOnReturn() throws Exception {
        SelectStickerPackActivity picker = Robolectric.buildActivity(SelectStickerPackActivity.class).setup().get();
        // With no downloaded pack, the picker shows its empty view.
        assertEquals(android.view.View.VISIBLE, picker.findViewById(R.id.llNoContent).getVisibility());
        picker.findViewById(R.id.llStickerStore).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals(StickerStoreActivity.class.getName(), open.getComponent().getClassName());

        StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class, open).setup().get();
        assertTrue(Wait.until(() -> list(store, R.id.rv_normal_sticker_package).getChildCount() > 0));
        list(store, R.id.rv_normal_sticker_package).getChildAt(0).performClick();
        assertTrue(Wait.until(() -> Global.adRepository.getDownloadedStickerPacks() != null));
        store.onBackPressed();
        // The store's result is handed back to the picker, which must reload and list the single
        // pack just downloaded.
        shadowOf(picker).receiveResult(open, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        assertEquals(android.view.View.GONE, picker.findViewById(R.id.llNoContent).getVisibility());
        assertEquals(1, list(picker, R.id.rvStickerPacks).getAdapter().getItemCount());

        RecyclerView grid = list(picker, R.id.rvStickers);
        assertTrue(Wait.until(() -> grid.getChildCount() > 0));
        int[] at = new int[2];
        // Remembers where the first sticker cell sat in the window.
        grid.getChildAt(0).getLocationInWindow(at);
        picker.findViewById(R.id.llStickerStore).performClick();
        Intent again = shadowOf(picker).getNextStartedActivity();
        StickerStoreActivity removal = Robolectric.buildActivity(StickerStoreActivity.class, again).setup().get();
        assertTrue(Wait.until(() -> list(removal, R.id.rv_normal_sticker_package).getChildCount() > 0));
        list(removal, R.id.rv_normal_sticker_package).getChildAt(0).findViewById(R.id.btnRemoveStickerPack).performClick();
        removal.onBackPressed();
        shadowOf(picker).receiveResult(again, shadowOf(removal).getResultCode(), shadowOf(removal).getResultIntent());
        // After the pack is removed in a second store visit and that result is returned, the empty
        // view shows again.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llNoContent).getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A drag that starts and ends at the old cell's spot must not end the picker, since the
        // pack behind that cell is gone.
        EditorTest.drag(picker.getWindow().getDecorView(), at[0] + 5, at[1] + 5, at[0] + 5, at[1] + 5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!picker.isFinishing());
    }
}
