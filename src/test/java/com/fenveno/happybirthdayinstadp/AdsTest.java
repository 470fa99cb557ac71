/*
 * Robolectric tests of the banner slot on the category and sticker-pack screens. Each test saves
 * placements, builds an activity and waits for the slot or the list to fill. It then checks the ad
 * unit asked for, how many banners appear before retries stop, and that the slot stays hidden
 * without a placement or with ads off.
 */
package com.fenveno.happybirthdayinstadp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import app.storage.AdConfig;
import app.styles.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void catalogue() throws Exception {
        // A fresh AdConfig before each test means a switch turned off in one test never carries
        // into the next. The max fail count of 2 is what the retry counts below rely on.
        server.ContentServer.start();
        AppConfig.screenWidth = 480;
        Global.adConfig = new AdConfig();
        Global.adConfig.setAdsEnabled(true);
        Global.adConfig.setBannerEnabled(true);
        Global.adConfig.setMaxFailCount(2);
    }

    /** Lets the ad stand-in answer until nothing is left to do, and collects each banner asked for. */
    private static Set<View> banners(LinearLayout slot) {
        Set<View> seen = new HashSet<>();
        // 40 rounds of 50 ms give the main looper two seconds of simulated time, and the set
        // counts each banner once however many rounds it stays.
        for (int i = 0; i < 40; i++) {
            if (slot.getChildCount() > 0) seen.add(slot.getChildAt(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return seen;
    }

    @Test
    public void aBannerIsAskedForItsPlacementAndStopsAfterTheConfiguredFailures() throws Exception {
        // Placement names are "banner_" plus the screen's class name, and unit/7 is the id the
        // slot's AdView must carry.
        Global.adRepository.savePlacement(new JSONObject().put("placement_name", "banner_CategoryActivity").put("placement_id", "unit/7"));
        CategoryActivity screen = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        Wait.until(() -> ((LinearLayout) screen.findViewById(R.id.llAds)).getChildCount() > 0);
        LinearLayout slot = screen.findViewById(R.id.llAds);
        assertEquals("unit/7", ((AdView) slot.getChildAt(0)).getAdUnitId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llShowBanner).getVisibility());
        // the adaptive banner, then the standard one until two have failed
        assertEquals(3, banners(slot).size());
    }

    /** Fails the banner in the slot with a network error until no new banner takes its place. */
    private static int networkErrors(LinearLayout slot) throws Exception {
        // The AdView's private listener field is read so the test can fire load failures on it
        // directly.
        java.lang.reflect.Field listener = AdView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        int failures = 0;
        // With a max fail count of 2, the first error replaces banner A with B and failures
        // becomes 1. The second error leaves B in place, so banner becomes null and failures ends
        // at 2. The cap of 10 stops the loop if retries never end.
        for (View banner = slot.getChildAt(0); banner != null && failures < 10; failures++) {
            ((AdListener) listener.get(banner)).onAdFailedToLoad(new LoadAdError(2, "Network error."));
            banner = slot.getChildAt(0) != banner ? slot.getChildAt(0) : null;
        }
        return failures;
    }

    @Test
    public void networkErrorsRetryTheAdaptiveBannerOnlyUpToTheConfiguredFailures() throws Exception {
        Global.adRepository.savePlacement(new JSONObject().put("placement_name", "banner_CategoryActivity").put("placement_id", "unit/7"));
        Global.adRepository.savePlacement(new JSONObject().put("placement_name", "banner_SelectStickerPackActivity").put("placement_id", "unit/8"));
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        Wait.until(() -> ((LinearLayout) categories.findViewById(R.id.llAds)).getChildCount() > 0);
        assertEquals(2, networkErrors(categories.findViewById(R.id.llAds)));
        // The test opens the store, waits for its pack list and marks pack "7" downloaded before
        // it builds the sticker-pack screen.
        Robolectric.buildActivity(StickerStoreActivity.class).setup();
        Wait.until(() -> Global.adRepository.getStickerPacks(true) != null);
        Global.adRepository.markStickerPackDownloaded("7", true);
        SelectStickerPackActivity stickers = Robolectric.buildActivity(SelectStickerPackActivity.class).setup().get();
        Wait.until(() -> ((LinearLayout) stickers.findViewById(R.id.llAds)).getChildCount() > 0);
        // The sticker screen's slot still retries once and stops after two errors, even though the
        // category slot has already used up its two.
        assertEquals(2, networkErrors(stickers.findViewById(R.id.llAds)));
    }

    @Test
    public void withoutAPlacementOrWithAdsOffTheSlotStaysHidden() throws Exception {
        CategoryActivity noPlacement = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // The test waits for the list's adapter so the slot is not judged before loading ends.
        Wait.until(() -> ((androidx.recyclerview.widget.RecyclerView) noPlacement.findViewById(R.id.rv_normal_category)).getAdapter() != null);
        assertEquals(View.GONE, noPlacement.findViewById(R.id.llShowBanner).getVisibility());

        Global.adRepository.savePlacement(new JSONObject().put("placement_name", "banner_CategoryActivity").put("placement_id", "unit/7"));
        Global.adConfig.setAdsEnabled(false);
        CategoryActivity adsOff = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        Wait.until(() -> ((androidx.recyclerview.widget.RecyclerView) adsOff.findViewById(R.id.rv_normal_category)).getAdapter() != null);
        assertEquals(0, ((LinearLayout) adsOff.findViewById(R.id.llAds)).getChildCount());
        assertEquals(View.GONE, adsOff.findViewById(R.id.llShowBanner).getVisibility());
    }
}
