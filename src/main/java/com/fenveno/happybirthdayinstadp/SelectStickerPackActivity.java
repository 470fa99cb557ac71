/*
 * Lets the user pick a sticker from a downloaded pack and returns the sticker's file path to the
 * calling screen. With a connection, the screen loads the downloaded packs from
 * Global.adRepository and selects the first one; without one, it shows a no-internet screen whose
 * refresh button builds the real screen later. Selecting a pack writes the AppConfig pack fields
 * and packDirectory, then shows the stored stickers or, if there are none, fetches a first page by
 * POST. Scrolling to the last fully visible sticker adds a null placeholder row and asks for the
 * next page, sending the ids already loaded. A banner is added when Global.adConfig allows it: an
 * adaptive one first, then fixed-size retries, all sharing one failure counter.
 */
package com.fenveno.happybirthdayinstadp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.storage.AppUtils;
import app.storage.Sticker;
import app.storage.StickerPack;

import app.styles.AppConfig;

import app.cards.StickerAdapter;
import app.cards.StickerPackAdapter;

import utils.DialogUtils;
import utils.NetworkChecker;
import utils.ResponseParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectStickerPackActivity extends androidx.appcompat.app.AppCompatActivity implements StickerAdapter.OnStickerClickListener, StickerPackAdapter.StickerPackClickListener {

    /**
     * Folder of the selected pack's sticker files, built as Global.hiddenPathS + "/." + packId.
     * For example, pack id 12 gives hiddenPathS + "/.12". onStickerClick joins it with the sticker
     * name.
     */
    public static String packDirectory;
    private RecyclerView packsRecycler;
    private RecyclerView stickersRecycler;
    ArrayList<StickerPack> packList;
    StickerPackAdapter packAdapter;
    LinearLayout contentLayout;
    LinearLayout noContentLayout;
    /**
     * Set to a quarter of the screen width in initViews, then to screenWidth / 3.5 by
     * setupStickerAdapter. Each pack adapter gets whichever value it holds when that adapter is
     * created.
     */
    int stickerSize;
    ProgressDialog progressDialog;
    GridLayoutManager gridManager;
    /**
     * Replaced by a new StickerAdapter each time a pack's stickers are set up, so notifications
     * always go to the adapter of the current list.
     */
    private RecyclerView.Adapter stickerAdapter;
    String adUnitId;

    Context context;
    Activity activity;

    NetworkChecker networkChecker = null;

    String logTag = "SelectStickerPackActivity";

    //for pagination
    ArrayList<Sticker> stickers = null;
    /**
     * Comma-separated ids of the non-null stickers, such as "4,9," for ids 4 and 9, sent as
     * stkr_ids. Only loadMoreStickers rebuilds it, so a first-page fetch sends its current
     * content, which is empty until a page has been requested.
     */
    StringBuilder stickerIds = new StringBuilder();
    /**
     * Set once the server reports no further stickers for the pack; from then on the scroll
     * listener stops asking. loadSavedStickers clears it for each newly selected pack.
     */
    Boolean noMoreStickers = false;
    /**
     * Keeps the grid to one page request at a time. It is set after loadMoreStickers and cleared
     * when a page arrives or dropPlaceholder runs.
     */
    boolean isLoadingMore = false;

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started. A RESULT_OK from the store reloads the packs so
     * that newly downloaded ones appear.
     */
    androidx.activity.result.ActivityResultLauncher<Intent> storeLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        //to load downloaded sticker packages
                        loadStickerPacks();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        networkChecker = new NetworkChecker(this);
        // The connection check decides which layout is built. Offline, initViews waits until the
        // refresh button finds a connection.
        if (networkChecker.isConnected()) {
            initViews();
        } else {
            showNoInternetView();
        }

    }

    /**
     * Builds the sticker screen and then loads the packs. Any exception is reported to Crashlytics
     * and swallowed, which can leave the screen only partly set up.
     */
    private void initViews() {
        try {
            setContentView(R.layout.activity_emoji);
            // Back button
            findViewById(R.id.llBack).setOnClickListener(v -> onBackClicked(v));

            // Add Sticker Pack
            findViewById(R.id.btnAddEmojiPack).setOnClickListener(v -> onAddPackClicked(v));

            // Sticker Store
            findViewById(R.id.llStickerStore).setOnClickListener(v -> onStickerStoreClicked(v));

            // Uses AppConfig.screenWidth, which SplashActivity fills in. For example, 1080 px
            // gives 270 px pack thumbnails.
            stickerSize = (AppConfig.screenWidth) / 4;
            packsRecycler = (RecyclerView) findViewById(R.id.rvStickerPacks);
            stickersRecycler = (RecyclerView) findViewById(R.id.rvStickers);
            contentLayout = (LinearLayout) findViewById(R.id.llContent);
            noContentLayout = (LinearLayout) findViewById(R.id.llNoContent);

            AppUtils.initialize();

            // Packs scroll in a single horizontal strip above the sticker grid.
            androidx.recyclerview.widget.LinearLayoutManager packsLayoutManager = new androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false);
            packsRecycler.setLayoutManager(packsLayoutManager);

            stickersRecycler.setHasFixedSize(true);  // if all the items will have fixed size
            stickersRecycler.setItemAnimator(null); // handling smooth scrolling
            // Three columns. The manager is kept in a field because the scroll listener asks it
            // for the last completely visible position.
            gridManager = new GridLayoutManager(getApplicationContext(), 3);
            stickersRecycler.setLayoutManager(gridManager);
            loadStickerPacks();

        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Repeats the first-pack selection done in loadStickerPacks for the tapped pack. Changing
     * AppConfig.packId also makes fetchStickers drop replies still pending for the previous pack.
     */
    @Override
    public void onStickerPackClick(int position) {
        StickerPack packObj = packList.get(position);
        if (packObj != null) {
            AppConfig.packIdentifier = packObj.getPackage();
            AppConfig.packId = String.valueOf(packObj.getId());
            AppConfig.packFolder = packObj.getCoverUrl();
            // Must be set before loadSavedStickers, because a fetch creates this folder and a
            // sticker tap builds its path from it.
            packDirectory = Global.hiddenPathS + "/." + AppConfig.packId;

            loadSavedStickers();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onAddPackClicked(View view) {
        openStickerStore();
    }

    private void onStickerStoreClicked(View view) {
        openStickerStore();
    }

    /**
     * Refresh rebuilds the real screen only when a connection is found; otherwise the tap does
     * nothing.
     */
    private void showNoInternetView() {
        setContentView(R.layout.activity_no_internet);

        // Refresh button
        findViewById(R.id.btnRefresh)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (networkChecker.isConnected())
                            initViews();
                    }
                });

        // Back button
        findViewById(R.id.llBack)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
    }

    /**
     * Reads the downloaded packs, shows or hides the empty view and the banner, fills the pack
     * strip, and selects the first pack. If Global.adRepository is null, packList keeps its
     * previous value.
     */
    private void loadStickerPacks() {
        if (Global.adRepository != null)
            packList = Global.adRepository.getDownloadedStickerPacks();

        // Only null counts as no content. An empty list hides the empty view and shows an empty
        // strip with no stickers loaded.
        if (packList == null) {
            noContentLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.llShowBanner).setVisibility(View.GONE);
            return;
        } else noContentLayout.setVisibility(View.GONE);

        //ShowBanner
        LinearLayout adContainer = findViewById(R.id.llAds);
        // Made visible before showBanner runs; showBanner and retryBanner hide it again if no ad
        // unit id is found.
        findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
        if (Global.adConfig != null)
            showBanner(adContainer);
        else findViewById(R.id.llShowBanner).setVisibility(View.GONE);

        if (packList != null) {
            packAdapter = new StickerPackAdapter(packList, context, stickerSize, stickerSize, this);
            packsRecycler.setAdapter(packAdapter);
        }

        // The first pack is selected automatically, so the grid is never blank while packs exist.
        if (packList != null && packList.size() > 0) {
            AppConfig.packIdentifier = packList.get(0).getPackage();
            AppConfig.packId = String.valueOf(packList.get(0).getId());
            AppConfig.packFolder = packList.get(0).getCoverUrl();
            packDirectory = Global.hiddenPathS + "/." + AppConfig.packId;

            loadSavedStickers();
        }
    }

    /**
     * Resets paging for the newly selected pack and swaps in a fresh scroll listener. It then
     * shows the stickers stored in the repository or, when the repository returns null, shows an
     * empty grid and fetches the first page.
     */
    private void loadSavedStickers() {

        //for pagination
        noMoreStickers = false;
        isLoadingMore = false;
        addStickerScrollListener();

        // packId always comes from String.valueOf of an int id, so Integer.valueOf parses it.
        stickers = Global.adRepository.getStickers(Integer.valueOf(AppConfig.packId));
        if (stickers == null) {
            stickers = new ArrayList<>();
            setupStickerAdapter();

            //call server to load stickers
            startStickerFetch(false);


        } else {
            setupStickerAdapter();

        }
    }

    /**
     * Ensures the pack folder exists, shows a modal wait dialog, and starts the fetch. Offline,
     * only a message is shown. In this activity it is called with false; later pages go straight
     * to fetchStickers without a dialog.
     */
    private void startStickerFetch(Boolean isMoreLoad) {
        try {
            if (packDirectory != null) {
                File direct = new File(packDirectory);
                if (!direct.isDirectory()) direct.mkdirs();
            }

            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Because the dialog cannot be cancelled, it stays until one of the
                // dismissProgressDialog calls on the response paths runs.
                progressDialog.setCancelable(false);
                progressDialog.show();

                fetchStickers(isMoreLoad);


            } else
                DialogUtils.showMessage(activity, getResources().getString(R.string.no_internet));

        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sizes each cell at screenWidth / 3.5. For example, 1080 / 3.5 = 308.57, which is truncated
     * to 308 px. Sticker taps are routed to onStickerClick.
     */
    private void setupStickerAdapter() {
        if (stickers != null) {
            stickerSize = (int) ((AppConfig.screenWidth) / (3.5));
            stickerAdapter = new StickerAdapter(stickers, context, stickerSize, this::onStickerClick);
            stickersRecycler.setAdapter(stickerAdapter);
        }
    }

    private void addStickerScrollListener() {
        // The previous pack's listener goes, so one listener pages the grid.
        stickersRecycler.clearOnScrollListeners();
        // Triggers paging when the last sticker is completely visible, unless the pack is
        // exhausted or a page is already loading.
        stickersRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //check for scroll down
                if (noMoreStickers) {
                    isLoadingMore = false;
                } else if (!isLoadingMore) {
                    if (gridManager != null) {
                        if (stickers != null) {
                            // For example, with 30 stickers, paging starts once item 29 is fully
                            // on screen.
                            if (gridManager.findLastCompletelyVisibleItemPosition() == stickers.size() - 1) {
                                //bottom of list!
                                loadMoreStickers();
                                // This is set after the call returns. Volley delivers replies on
                                // the main thread, so no reply can clear the flag before this line
                                // runs.
                                isLoadingMore = true;
                            }
                        }
                    }

                }

            }
        });

    }

    /**
     * Returns the chosen sticker's path, packDirectory + "/" + name, both in
     * AppConfig.selectedImagePath and as the "imgPath" extra with RESULT_OK, then closes the
     * screen. A null placeholder entry is ignored.
     */
    @Override
    public void onStickerClick(int position) {

        Sticker stickerObj = stickers.get(position);
        if (stickerObj != null) {
            AppConfig.selectedImagePath = packDirectory + "/" + stickerObj.getName();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("imgPath", AppConfig.selectedImagePath);
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }

    /**
     * Appends a loading row, rebuilds stickerIds from the real stickers, and requests the next
     * page. No wait dialog is shown for these pages.
     */
    private void loadMoreStickers() {
        // placeholder item for the loading row
        stickers.add(null);
        // The insert is notified later through post because RecyclerView rejects adapter changes
        // made inside a scroll callback, and this method runs from onScrolled.
        stickersRecycler.post(new Runnable() {
            public void run() {
                if(stickers!=null)
                stickerAdapter.notifyItemInserted(stickers.size() - 1);
            }
        });
        // For example, loaded ids 3 and 7 give "3,7,"; the null placeholder is skipped.
        stickerIds = new StringBuilder();
        for (Sticker s : stickers) {
            if (s != null) {
                stickerIds.append(s.getId() + ",");
            }
        }

        //is more load
        fetchStickers(true);

    }

    /**
     * Takes the null placeholder off the end of the grid and lets scrolling ask for more again.
     */
    private void dropPlaceholder() {
        // Assumes the last entry is the placeholder. For example, with 31 entries the entry at
        // index 30 is removed and position 30, the new size, is notified.
        if (stickers != null && stickers.size() > 0) {
            stickers.remove(stickers.size() - 1);
            stickerAdapter.notifyItemRemoved(stickers.size());
        }
        isLoadingMore = false;
    }

    /**
     * The store's result comes back through storeLauncher.
     */
    private void openStickerStore() {
        Intent intent = new Intent(this, StickerStoreActivity.class);
        storeLauncher.launch(intent);
    }

    /**
     * adView is null when no banner was ever built; otherwise the current banner is released with
     * the screen.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pauses the banner along with the activity.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            // Resumes the banner along with the activity.
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 2.75 gives 392.7, which is truncated to 392 dp.
     */
    private AdSize getBannerAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Counts banner failures. retryBanner resets it once the limit is reached.
     */
    int adFailCount = 0;
    /**
     * At most one banner exists at a time: each builder destroys the previous AdView before
     * creating a new one.
     */
    private AdView adView = null;

    /**
     * Gives up after Global.adConfig.getMaxFailCount() banner failures and resets the
     * counter for the next chain. With a maximum of 3, the fixed banner is tried at most three
     * times; with 0, it is never tried.
     */
    public void retryBanner(LinearLayout adContainer) {
        try {
            if (networkChecker.isConnected()) {

                // Going offline ends the chain without resetting the counter. A null
                // Global.adConfig throws here, and the catch below swallows it.
                if (adFailCount >= Global.adConfig.getMaxFailCount()) {
                    adFailCount = 0;
                    return;
                }
                if (Global.adConfig.isAdsEnabled() && Global.adConfig.isBannerEnabled()) {
                    // The lookup key is the banner resource string with logTag appended. An empty
                    // result hides the banner area instead of loading.
                    adUnitId = AppUtils.getAdUnitId(getResources().getString(R.string.admob_banner) + logTag);
                    if (AppUtils.isEmpty(adUnitId)) {

                        findViewById(R.id.llShowBanner).setVisibility(View.GONE);

                    } else {
                        //show banner ads
                        findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
                        addFixedBanner(adContainer);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces any current banner with a standard 320x50 dp banner using the adUnitId stored by
     * the last lookup. A failed load counts one failure and goes back through retryBanner; a
     * successful load leaves the counter unchanged.
     */
    public void addFixedBanner(LinearLayout adContainer) {
        //show banner ads
        adContainer.removeAllViews();
        // Destroying the old view before replacing it keeps a single live AdView that the
        // lifecycle methods can control.
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        AdSize adSize = AdSize.BANNER;
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                adFailCount = adFailCount + 1;

                retryBanner(adContainer);
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                super.onAdImpression();

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {


            }
        });
    }


    /**
     * Tries the adaptive size first. On failure, no fill switches to the counted fixed-banner
     * path, and any other code is counted too and runs showBanner again while under the limit,
     * which rebuilds this adaptive banner.
     */
    public void addAdaptiveBanner(LinearLayout adContainer) {
            //show banner ads
            adContainer.removeAllViews();
            // Destroying the old view before replacing it keeps a single live AdView that the
            // lifecycle methods can control.
            if (adView != null) adView.destroy();
            adView = new AdView(context);
            // Adaptive size for the full screen width, as computed by getBannerAdSize.
            AdSize adSize = getBannerAdSize();
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }

                // A no-fill error moves to the fixed banner without counting. Other errors count
                // and rebuild the adaptive banner while under the limit. For example, with a
                // maximum of 3, counts go 1 and 2 with rebuilds, and at 3 the chain stops without
                // resetting.
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Code to be executed when an ad request fails.
                    if(adError.getCode()== AdRequest.ERROR_CODE_NO_FILL)
                    retryBanner(adContainer);
                    else if (++adFailCount < Global.adConfig.getMaxFailCount()) showBanner(adContainer);
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                    super.onAdImpression();

                }

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {


                }
            });
    }

    /**
     * Entry point from loadStickerPacks. It makes the same checks as retryBanner but without the
     * failure limit, and it always builds the adaptive banner. Offline, it does nothing, so the
     * banner area stays visible and empty.
     */
    public void showBanner(LinearLayout adContainer) {
        try {
            if (networkChecker.isConnected()) {


                if (Global.adConfig.isAdsEnabled() && Global.adConfig.isBannerEnabled()) {
                    adUnitId = AppUtils.getAdUnitId(getResources().getString(R.string.admob_banner) + logTag);
                    if (AppUtils.isEmpty(adUnitId)) {

                        findViewById(R.id.llShowBanner).setVisibility(View.GONE);

                    } else {
                        //show banner ads
                        findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
                        addAdaptiveBanner(adContainer);
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skipped once the activity is finishing, such as after a sticker tap has called finish. For
     * page loads, this dismisses the dialog from the last startStickerFetch.
     */
    private void dismissProgressDialog() {
        if (!activity.isFinishing() && progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * POSTs the form parameters and reads the "success" field of the JSON that ResponseParser
     * returns. With 1 and results, the stickers are saved and appended. With 1 and none, or with 0,
     * the pack is marked exhausted. Without the field, the server's "msg" is shown.
     */
    public void fetchStickers(Boolean isMoreLoad) {
        try {
            // An empty URL ends the fetch with a message. In that case the placeholder, if any, is
            // not removed and isLoadingMore stays set.
            String url = AppUtils.buildUrl(getResources().getString(R.string.stkr_pkg_frm));
            // A reply that arrives after another pack was selected is dropped.
            final String requestedPack = AppConfig.packId;

            // The pack id captured just above is compared in both listeners, so a reply for an
            // earlier pack changes nothing in the current grid.
            if (AppUtils.isEmpty(url)) {
                dismissProgressDialog();
                DialogUtils.showMessage(activity, getResources().getString(R.string.no_url));

            } else {

                // A form POST: Volley sends the map from getParams as the request body.
                StringRequest request =
                        new StringRequest(
                                Request.Method.POST,
                                url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (!requestedPack.equals(AppConfig.packId)) return;
                                        ResponseParser parser = new ResponseParser();
                                        parser.setData(response);
                                        try {
                                            JSONObject json = new JSONObject(parser.getData());
                                            if (json.has("success")) {
                                                if (json.getInt("success") == 1) {
                                                    // A missing result field throws JSONException into
                                                    // the catch below, which only dismisses the dialog.
                                                    JSONArray results = json.getJSONArray("result");
                                                    if (results != null && results.length() != 0) {

                                                        // The placeholder comes off before the new items go
                                                        // in. For example, 30 stickers plus the placeholder
                                                        // make 31 entries, and removal notifies position 30.
                                                        if (isMoreLoad) {
                                                            if (stickers != null && stickers.size() > 0) {
                                                                stickers.remove(stickers.size() - 1);
                                                                int scrollPosition = stickers.size();
                                                                stickerAdapter.notifyItemRemoved(scrollPosition);
                                                            }
                                                        }

                                                        // The start of the range for the insert
                                                        // notification. For example, 30 existing stickers
                                                        // and 15 results give notifyItemRangeInserted(30,
                                                        // 15).
                                                        int cntSticker = 0;
                                                        if (stickers != null)
                                                            cntSticker = stickers.size();


                                                        int cntLoad = 0;
                                                        for (int i = 0; i < results.length(); i++) {
                                                            JSONObject obj = results.getJSONObject(i);

                                                            //saving items in db
                                                            int packageId = Integer.valueOf(AppConfig.packId);
                                                            // Each item is stored in the repository before it is
                                                            // added to the list.
                                                            Global.adRepository.saveSticker(obj, packageId);

                                                            Sticker sticker = new Sticker();
                                                            // A missing field throws out of the loop into the
                                                            // catch, after the earlier items of this page were
                                                            // already saved and appended.
                                                            sticker.setId(obj.getInt("sticker_id"));
                                                            sticker.setName(obj.getString("sticker_image_name"));
                                                            sticker.setPath(obj.getString("sticker_image_path"));

                                                            stickers.add(sticker);
                                                            cntLoad = cntLoad + 1;
                                                        }

                                                        dismissProgressDialog();

                                                        // Later pages notify only the new range. The first
                                                        // page builds the adapter for the filled list
                                                        // instead.
                                                        if (isMoreLoad) {
                                                            stickerAdapter.notifyItemRangeInserted(cntSticker ,cntLoad);
                                                            isLoadingMore = false;
                                                        } else {
                                                            setupStickerAdapter();
                                                        }

                                                    } else {
                                                        // An empty page ends loading for this pack
                                                        // as success 0 does, without a message.
                                                        if (isMoreLoad) dropPlaceholder();
                                                        // The scroll listener checks this flag and stops
                                                        // asking for pages.
                                                        noMoreStickers = true;
                                                        dismissProgressDialog();
                                                    }
                                                } else if (json.getInt("success") == 0) {
                                                    //no more data

                                                    if (isMoreLoad) dropPlaceholder();
                                                    // Same end-of-pack handling as an empty page, but it
                                                    // also shows the server's msg.
                                                    noMoreStickers = true;
                                                    stickersRecycler.setOnScrollListener(null);

                                                    dismissProgressDialog();

                                                    // If msg is absent, getString throws into the catch
                                                    // and no message is shown.
                                                    String errMsg = json.getString("msg");
                                                    DialogUtils.showMessage(activity, errMsg);
                                                } else {

                                                    // Any other success value only removes the
                                                    // placeholder row and the dialog.
                                                    if (isMoreLoad) dropPlaceholder();
                                                    dismissProgressDialog();
                                                }
                                            } else {
                                                // A reply without success is treated as an error
                                                // report from the server.
                                                dismissProgressDialog();

                                                String errMsg = json.getString("msg");
                                                DialogUtils.showMessage(activity, errMsg);
                                            }

                                        } catch (JSONException e) {
                                            dismissProgressDialog();
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // The dialog is dismissed even when the reply belongs to
                                        // another pack. The placeholder is dropped only for the
                                        // pack that is still selected.
                                        dismissProgressDialog();
                                        // A failed page takes its placeholder away, so the next
                                        // scroll asks again.
                                        if (isMoreLoad && requestedPack.equals(AppConfig.packId)) dropPlaceholder();
                                    }
                                }
                        ) {
                            // Volley calls this when it builds the body at send time, so these are
                            // the values current then, not when the request was created.
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> map = new HashMap<>();
                                map.put("tot_sticker", AppConfig.totalStickers);
                                map.put("sticker_package", AppConfig.packIdentifier);
                                map.put("app_package", getPackageName());
                                map.put("stkr_ids", stickerIds.toString());


                                return map;
                            }
                        };

                // Offline, deliverError calls the error listener directly, so cleanup happens as
                // for a failed request.
                if (networkChecker.isConnected()) {
                    // 20-second timeout with zero retries, so there is one attempt, and a timeout
                    // goes to the error listener.
                    request.setRetryPolicy(
                            new DefaultRetryPolicy(20000,
                                    0,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Queued on the shared request queue from Global.
                    Global.getRequestQueue(context).add(request);
                } else request.deliverError(new NoConnectionError());
            }
        } catch (Exception e) {
            // Failures while building or queuing the request close the dialog and are reported to
            // Crashlytics.
            dismissProgressDialog();
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
