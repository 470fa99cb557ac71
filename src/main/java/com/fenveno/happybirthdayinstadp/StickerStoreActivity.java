/*
 * Shows a sticker store as two grids, trending packs in two columns and normal packs in three,
 * both read from Global.adRepository. When nothing is cached it posts to the server behind a
 * progress dialog and builds the grids from the reply. Otherwise it shows the cached packs at once
 * and refreshes the repository in the background. A tap on a pack copies its package, id and name
 * into the static AppConfig fields, which downloadStickerPack, fetchStickers and updateDownloaded
 * then read, so those fields must be set before downloadStickerPack runs. A native ad above the
 * trending grid is retried up to the configured fail count, and offline start shows a no-internet
 * layout whose refresh button reruns initViews.
 */
package com.fenveno.happybirthdayinstadp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.storage.AppUtils;
import app.storage.StickerPack;
import app.styles.AppConfig;
import app.cards.StickerPackGridAdapter;
import app.cards.StickerPackStoreAdapter;

import utils.DialogUtils;
import utils.NetworkChecker;
import utils.PrefUtils;
import utils.ResponseParser;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerStoreActivity extends Activity {

    /**
     * Both fields hold this activity. onCreate sets them first because every dialog, request queue
     * and ProgressDialog below is built from them.
     */
    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    /**
     * Item sizes are set in initViews from AppConfig.screenWidth. With a width of 1080, trending
     * items are 1080 / 2.2 = 490.9, cast to 490 square, and normal items are 1080 / 3.3 = 327.27,
     * cast to 327.
     */
    int trendingItemWidth;
    int trendingItemHeight;
    int normalItemSize;
    LinearLayout llTrending;
    LinearLayout llNormal;
    FrameLayout flAdPlaceholder;
    private FirebaseAnalytics firebaseAnalytics;
    private NativeAd nativeAd;
    String nativeAdId;
    /**
     * Counts native ad load failures in a row. onAdFailedToLoad raises it and tries again, and
     * showNativeAd resets it to 0 and stops once it reaches Global.adConfig.getMaxFailCount().
     */
    int adRetryCount = 0;
    NetworkChecker networkChecker = null;
    String screenName = "StickerStoreActivity";
    /**
     * These static lists are replaced whenever initViews or setAdapters rereads the repository.
     * The listeners index them with adapter positions, so each adapter must be built from the list
     * it is later indexed with.
     */
    public static ArrayList<StickerPack> trendingPacks;
    public static ArrayList<StickerPack> normalPacks;
    public static String stickerFolder;
    /**
     * True only when the repository had no trending packs at start. fetchStickerPacks rebuilds the
     * adapters only while this is true, so a background refresh saves new packs without redrawing
     * the grids.
     */
    boolean isFirstLoad = true;
    private RecyclerView rvTrending;
    private RecyclerView rvNormal;
    private RecyclerView.Adapter trendingAdapter;
    private RecyclerView.Adapter normalAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.context = this;
            this.activity = this;
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            this.networkChecker = new NetworkChecker(this);
            // Connectivity is checked once here. The store layout and the no-internet layout are
            // mutually exclusive, and only the refresh button can switch from the second to the
            // first.
            if (this.networkChecker.isConnected()) {                           //Internet Connectivity Check
                initViews();
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during setup is printed and sent to Crashlytics, and the activity stays
            // open with whatever layout was set.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Swaps in the offline layout and wires its two buttons. Back ends the activity through
     * onBackPressed, so it still returns RESULT_OK.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onRefreshClick re-checks connectivity. While still offline a tap does nothing
                // and this layout stays.
                onRefreshClick(v);
            }
        });
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoInternetBackClick(v);
            }
        });
    }

    /**
     * Inflates the store layout, sizes and configures both grids, and then takes one of two paths:
     * the first-load fetch with a progress dialog, or adapters from cached data plus a silent
     * refresh.
     */
    private void initViews() {
        try {
            setContentView(R.layout.activity_sticker_store);
            AppUtils.initialize();
            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick(v);
                }
            });
            AppCompatTextView txtTitle = findViewById(R.id.txtTitle);
            AppCompatTextView txtSubTitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.title_sticker_store));
            txtSubTitle.setText(getResources().getString(R.string.title_sticker_store_subtitle));
            // Trending items are square, with the width used for both dimensions. The 2.2 and 3.3
            // divisors leave room between the two and three columns set on the layout managers
            // below.
            this.trendingItemWidth = (int) (AppConfig.screenWidth / 2.2);
            this.trendingItemHeight = this.trendingItemWidth;
            this.normalItemSize = (int) (AppConfig.screenWidth / 3.3);
            this.llTrending = (LinearLayout) findViewById(R.id.llTrendingStickerPackage);
            this.llNormal = (LinearLayout) findViewById(R.id.llNormalStickerPackage);
            this.flAdPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
            rvTrending = (RecyclerView) findViewById(R.id.rv_special_sticker_package);
            rvNormal = (RecyclerView) findViewById(R.id.rv_normal_sticker_package);
            rvTrending.setHasFixedSize(true);
            rvTrending.setItemAnimator(new DefaultItemAnimator());
            // The span counts must match the item sizes above: two trending items of width / 2.2
            // and three normal items of width / 3.3 fit across one screen width.
            GridLayoutManager trendingLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            trendingLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvTrending.setLayoutManager(trendingLayoutManager);
            rvNormal.setHasFixedSize(true);
            rvNormal.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager normalLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            normalLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvNormal.setLayoutManager(normalLayoutManager);
            trendingPacks = new ArrayList<>();
            // Only a null result counts as nothing cached. An empty list takes the else branch,
            // where setAdapters hides the trending section.
            trendingPacks = Global.adRepository.getStickerPacks(true);
            normalPacks = new ArrayList<>();
            if (trendingPacks == null) {
                // Nothing cached yet: load with a progress dialog and fill the lists afterwards
                this.isFirstLoad = true;
                fetchStickerPacksWithProgress();
            } else {
                this.isFirstLoad = false;
                setAdapters();
                // A background refresh runs with isFirstLoad false, so its reply updates the
                // repository but leaves the grids as they are until the activity is opened again.
                if (this.networkChecker.isConnected()) {
                    fetchStickerPacks(getPackageName());
                }
            }
            // The flag is written only the first time the store is opened. Later visits find it
            // already set.
            if (!PrefUtils.getFlag("sticker_pack", false, this.context)) {
                PrefUtils.setFlag("sticker_pack", this.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rereads both lists from the repository, replacing the static lists, and attaches an adapter
     * for each non-empty list. An empty or null trending list hides both the trending section and
     * the ad placeholder, so no ad is loaded in that case.
     */
    private void setAdapters() {
        trendingPacks = Global.adRepository.getStickerPacks(true);
        normalPacks = Global.adRepository.getStickerPacks(false);
        if (trendingPacks == null || trendingPacks.size() <= 0) {
            this.llTrending.setVisibility(View.GONE);
            this.flAdPlaceholder.setVisibility(View.GONE);
        } else {
            trendingAdapter = new StickerPackGridAdapter(trendingPacks, this.context, this.trendingItemWidth, this.trendingItemHeight, getTrendingListener());
            rvTrending.setAdapter(trendingAdapter);
            // Global.adConfig is checked here because showNativeAd and its retries read it without
            // a null check.
            if (this.networkChecker.isConnected() && Global.adConfig != null) {
                showNativeAd(this.flAdPlaceholder);
            }
        }
        // The early return keeps the normal section visible. Only a null or empty normal list
        // reaches the line that hides it.
        if (normalPacks != null && normalPacks.size() > 0) {
            normalAdapter = new StickerPackStoreAdapter(normalPacks, this.context, this.normalItemSize, this.normalItemSize, getNormalListener());
            rvNormal.setAdapter(normalAdapter);
            return;
        }
        this.llNormal.setVisibility(View.GONE);
    }

    private void onBackClick(View view) {
        // The system back button returns the same result through onBackPressed.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void onRefreshClick(View view) {
        if (this.networkChecker.isConnected()) {
            initViews();
        }
    }

    private void onNoInternetBackClick(View view) {
        onBackPressed();
    }

    /**
     * Callbacks for the trending grid. Positions index trendingPacks, the same list this grid's
     * adapter was built from in setAdapters.
     */
    private StickerPackGridAdapter.OnStickerPackGridListener getTrendingListener() {
        return new StickerPackGridAdapter.OnStickerPackGridListener() {
            @Override
            public void onPackDeleted(int position) {
                // Removing or downloading a pack requires connectivity. Offline, only the
                // no-internet message is shown and nothing changes.
                if (StickerStoreActivity.this.networkChecker.isConnected()) {
                    StickerPack pack = trendingPacks.get(position);
                    if (pack != null) {
                        AppConfig.packIdentifier = pack.getPackage();
                        AppConfig.packId = String.valueOf(pack.getId());
                        AppConfig.stickerPackName = pack.getName();
                        // Removal writes the false flag to the repository before changing the
                        // in-memory pack. Selection works the other way round, with the database
                        // left to updateDownloaded.
                        Global.adRepository.markStickerPackDownloaded(AppConfig.packId, false);
                        trendingPacks.get(position).setDownloaded(false);
                        trendingAdapter.notifyItemChanged(position);
                        return;
                    }
                    return;
                }
                DialogUtils.showMessage(StickerStoreActivity.this.activity, StickerStoreActivity.this.getResources().getString(R.string.no_internet));
            }

            @Override
            public void onPackSelected(int position) {
                if (StickerStoreActivity.this.networkChecker.isConnected()) {
                    StickerPack pack = trendingPacks.get(position);
                    // A tap on a pack already marked downloaded does nothing, so the download runs
                    // at most once per pack per session in memory.
                    if (pack != null && !pack.isDownloaded()) {
                        AppConfig.packIdentifier = pack.getPackage();
                        AppConfig.packId = String.valueOf(pack.getId());
                        AppConfig.stickerPackName = pack.getName();
                        trendingPacks.get(position).setDownloaded(true);
                        trendingAdapter.notifyItemChanged(position);
                        // This callback starts the download. The pack is marked
                        // downloaded in memory and redrawn before downloadStickerPack runs, so the
                        // grid shows it as downloaded even if the fetch later fails. The database
                        // is only updated by updateDownloaded.
                        StickerStoreActivity.this.downloadStickerPack();
                        return;
                    }
                    return;
                }
                DialogUtils.showMessage(StickerStoreActivity.this.activity, StickerStoreActivity.this.getResources().getString(R.string.no_internet));
            }
        };
    }

    /**
     * Callbacks for the normal grid, indexing normalPacks. Each callback matches the trending
     * callback of the same role, so a change to one callback needs the same change in the other.
     */
    private StickerPackStoreAdapter.OnStickerPackStoreListener getNormalListener() {
        return new StickerPackStoreAdapter.OnStickerPackStoreListener() {
            @Override
            public void onPackOpened(int position) {
                if (StickerStoreActivity.this.networkChecker.isConnected()) {
                    StickerPack pack = normalPacks.get(position);
                    // Like the trending selection, the in-memory flag is set and the item redrawn
                    // before the download starts, whatever the later result is.
                    if (pack != null && !pack.isDownloaded()) {
                        AppConfig.packIdentifier = pack.getPackage();
                        AppConfig.packId = String.valueOf(pack.getId());
                        AppConfig.stickerPackName = pack.getName();
                        normalPacks.get(position).setDownloaded(true);
                        normalAdapter.notifyItemChanged(position);
                        StickerStoreActivity.this.downloadStickerPack();
                        return;
                    }
                    return;
                }
                DialogUtils.showMessage(StickerStoreActivity.this.activity, StickerStoreActivity.this.getResources().getString(R.string.no_internet));
            }

            @Override
            public void onPackRemoved(int position) {
                if (StickerStoreActivity.this.networkChecker.isConnected()) {
                    StickerPack pack = normalPacks.get(position);
                    if (pack != null) {
                        AppConfig.packIdentifier = pack.getPackage();
                        AppConfig.packId = String.valueOf(pack.getId());
                        AppConfig.stickerPackName = pack.getName();
                        // The repository flag is cleared first, so the removal lasts even though
                        // the adapter only redraws the one item.
                        Global.adRepository.markStickerPackDownloaded(AppConfig.packId, false);
                        normalPacks.get(position).setDownloaded(false);
                        normalAdapter.notifyItemChanged(position);
                        return;
                    }
                    return;
                }
                DialogUtils.showMessage(StickerStoreActivity.this.activity, StickerStoreActivity.this.getResources().getString(R.string.no_internet));
            }
        };
    }

    /**
     * Reads AppConfig.packId, which the tap set. For packId "12" the folder is Global.hiddenPathS
     * + "/.12". The folder is created if needed, its .png and .webp files are counted, and then
     * the stickers are either fetched from the server or the pack is marked downloaded straight
     * away.
     */
    private void downloadStickerPack() {
        try {
            stickerFolder = Global.hiddenPathS + "/." + AppConfig.packId;
            File file = new File(stickerFolder);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            File[] stickerFiles = null;
            // If mkdirs failed the folder does not exist, stickerFiles stays null and the check
            // below skips the fetch.
            if (file.exists()) {
                stickerFiles = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Only the file name suffix is tested, and the comparison is
                        // case-sensitive, so ".PNG" files are not counted.
                        return name.endsWith(".png") || name.endsWith(".webp");
                    }
                });
            }
            // The analytics event is logged for every pack that reaches this method, whether or
            // not a fetch follows.
            Bundle params = new Bundle();
            params.putString("sticker_pkg_name", AppConfig.stickerPackName);
            params.putString("sticker_pkg_id", AppConfig.packId);
            params.putString("sticker_pkg", AppConfig.packIdentifier);
            params.putString("type", "Store Visit");
            this.firebaseAnalytics.logEvent("sticker_pack", params);
            // Fetch the stickers only when fewer than 10 are stored locally
            if (stickerFiles == null || stickerFiles.length >= 10 || !this.networkChecker.isConnected()) {
                updateDownloaded();
                return;
            }
            // The dialog can't be cancelled by the user. Only dismissProgress closes it, from the
            // reply, the error listener or the catch in fetchStickers.
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage(getResources().getString(R.string.wait_msg));
            this.progressDialog.setIndeterminate(true);
            // The horizontal bar is indeterminate here.
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            fetchStickers();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posts the pack's package and the sticker total to the stkr_pkg_frm endpoint, saves each
     * returned sticker under the pack id and then marks the pack downloaded. Every exit path,
     * including an empty URL, an error or an exception, dismisses the progress dialog.
     */
    public void fetchStickers() {
        try {
            String api = AppUtils.buildUrl(getResources().getString(R.string.stkr_pkg_frm));
            // An empty URL ends here before any request is built, with the dialog closed and a
            // message shown.
            if (AppUtils.isEmpty(api)) {
                dismissProgress();
                DialogUtils.showMessage(this.activity, getResources().getString(R.string.no_url));
                return;
            }
            StringRequest request = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Whatever the answer says, it has come, so the dialog goes.
                    StickerStoreActivity.this.dismissProgress();
                    // The JSON is parsed from whatever text res.getData() returns after setData,
                    // not from the raw response.
                    ResponseParser res = new ResponseParser();
                    res.setData(response);
                    try {
                        JSONObject mainObject = new JSONObject(res.getData());
                        if (mainObject.has("success")) {
                            int success = mainObject.getInt("success");
                            // With success 1 and an empty or missing result array, nothing is
                            // saved, the pack is not marked and no message is shown. Any value
                            // other than 0 or 1 is ignored in the same way.
                            if (success == 1) {
                                JSONArray results = mainObject.getJSONArray("result");
                                if (results != null && results.length() != 0) {
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject stickerObj = results.getJSONObject(i);
                                        // Each sticker is stored under the numeric pack id.
                                        // AppConfig.packId came from String.valueOf(getId()), so
                                        // parsing it back succeeds.
                                        Global.adRepository.saveSticker(stickerObj, Integer.valueOf(AppConfig.packId));
                                    }
                                    // The pack is marked downloaded only when the result array
                                    // is non-empty.
                                    StickerStoreActivity.this.updateDownloaded();
                                }
                            } else if (success == 0) {
                                // With success 0 the server's "msg" text is shown to the user, and
                                // the pack stays unmarked in the database.
                                DialogUtils.showMessage(StickerStoreActivity.this.activity, mainObject.getString("msg"));
                            }
                        } else {
                            // A response without "success" is shown as an error. If "msg" is also
                            // missing, getString throws into the catch.
                            DialogUtils.showMessage(StickerStoreActivity.this.activity, mainObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    // A failed request only closes the dialog. No message is shown, and the
                    // in-memory downloaded flag set by the tap stays true.
                    StickerStoreActivity.this.dismissProgress();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the request body, so the AppConfig
                    // values are read at send time, not when the request object is created.
                    Map<String, String> mParam = new HashMap<>();
                    mParam.put("tot_sticker", AppConfig.totalStickers);
                    mParam.put("sticker_package", AppConfig.packIdentifier);
                    mParam.put("app_package", StickerStoreActivity.this.getPackageName());
                    return mParam;
                }
            };
            // The request is queued only while connected. Otherwise the error listener runs at
            // once.
            if (this.networkChecker.isConnected()) {
                // A 20-second timeout with 0 retries, so each request is tried exactly once.
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Requests go through the shared queue from Global.getRequestQueue, so they are
                // not tied to this activity's lifetime.
                Global.getRequestQueue(this.context).add(request);
            } else request.deliverError(new NoConnectionError());
        } catch (Exception e) {
            // An exception while building or queueing the request still closes any open dialog, so
            // the non-cancellable dialog can't stay on screen.
            dismissProgress();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posts the given app package to the stkr_pkg endpoint and saves every returned pack with the
     * reply's folder path. The first-load path and the background refresh both use it, and
     * isFirstLoad decides whether the grids are rebuilt.
     */
    public void fetchStickerPacks(final String pkg) {
        try {
            String api = AppUtils.buildUrl(getResources().getString(R.string.stkr_pkg));
            if (AppUtils.isEmpty(api)) {
                // dismissProgress does nothing when progressDialog is still null, so the
                // background refresh path can reach this without a dialog.
                dismissProgress();
                DialogUtils.showMessage(this.activity, getResources().getString(R.string.no_url));
                return;
            }
            StringRequest request = new StringRequest(Request.Method.POST, api, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Whatever the answer says, it has come, so the dialog goes.
                    StickerStoreActivity.this.dismissProgress();
                    ResponseParser res = new ResponseParser();
                    res.setData(response);
                    try {
                        JSONObject mainObject = new JSONObject(res.getData());
                        if (mainObject.has("success")) {
                            int success = mainObject.getInt("success");
                            // sticker_folder_path is read before success is checked. A reply
                            // without it throws here and falls into the catch, so nothing from
                            // that reply is saved or shown, even with success 0.
                            String stickerFolderPath = mainObject.getString("sticker_folder_path");
                            if (success == 1) {
                                JSONArray results = mainObject.getJSONArray("result");
                                if (results != null && results.length() != 0) {
                                    for (int i = 0; i < results.length(); i++) {
                                        JSONObject packObj = results.getJSONObject(i);
                                        // Each pack object is saved with the one folder path taken
                                        // from the top level of the reply.
                                        Global.adRepository.saveStickerPack(packObj, stickerFolderPath);
                                    }
                                    // On first load this builds the grids from the freshly saved
                                    // data. An empty result leaves them unbuilt and the grids stay
                                    // empty.
                                    if (StickerStoreActivity.this.isFirstLoad) {
                                        StickerStoreActivity.this.setAdapters();
                                    }
                                }
                            } else if (success == 0) {
                                // The message is read but not shown. A missing "msg" throws into
                                // the catch, and either way the user sees only the dialog closing.
                                mainObject.getString("msg");
                            }
                        } else {
                            DialogUtils.showMessage(StickerStoreActivity.this.activity, mainObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError err) {
                    StickerStoreActivity.this.dismissProgress();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> mParam = new HashMap<>();
                    mParam.put("app_package", pkg);
                    return mParam;
                }
            };
            if (this.networkChecker.isConnected()) {
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Global.getRequestQueue(this.context).add(request);
            } else request.deliverError(new NoConnectionError());
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The isFinishing check keeps a reply that arrives after the user has left from dismissing a
     * dialog whose window is being torn down.
     */
    private void dismissProgress() {
        if (!isFinishing() && this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Writes the downloaded flag for AppConfig.packId to the repository. Offline, the repository
     * is left unchanged and only the message is shown, so the in-memory flag and the database can
     * differ until the store reloads.
     */
    private void updateDownloaded() {
        if (this.networkChecker.isConnected()) {
            Global.adRepository.markStickerPackDownloaded(AppConfig.packId, true);
        } else {
            DialogUtils.showMessage(this.activity, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Offline on first load, only the message is shown. No adapters are attached, so both grids
     * stay empty until the activity is reopened or rebuilt.
     */
    private void fetchStickerPacksWithProgress() {
        try {
            if (this.networkChecker.isConnected()) {
                this.progressDialog = new ProgressDialog(this.context);
                this.progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                fetchStickerPacks(getPackageName());
                return;
            }
            DialogUtils.showMessage(this.activity, getResources().getString(R.string.no_internet));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showNativeAd(FrameLayout frameLayout) {
        try {
            if (this.networkChecker.isConnected()) {
                // Traced with a max fail count of 3: failures one and two each call back here and
                // load again, and the third raises the count to 3, so this branch resets it to 0
                // and loads nothing more. The placeholder keeps the visibility it was last given.
                if (this.adRetryCount >= Global.adConfig.getMaxFailCount()) {
                    this.adRetryCount = 0;
                } else if (Global.adConfig.isAdsEnabled() && Global.adConfig.isNativeEnabled()) {
                    // The ad unit key is the admob_native string followed by screenName. An empty
                    // id hides the placeholder, and no load is attempted.
                    this.nativeAdId = AppUtils.getAdUnitId(getResources().getString(R.string.admob_native) + this.screenName);
                    if (!AppUtils.isEmpty(this.nativeAdId)) {
                        frameLayout.setVisibility(View.VISIBLE);
                        loadNativeAd(frameLayout);
                    } else {
                        frameLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions here are only printed and are not recorded in Crashlytics, unlike the
            // setup methods.
            e.printStackTrace();
        }
    }

    /**
     * Builds an AdLoader for this.nativeAdId, so showNativeAd must set that field first. A load
     * fills the placeholder, and a failure goes back through showNativeAd to apply the retry
     * limit.
     */
    private void loadNativeAd(final FrameLayout fl_adplaceholder) {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        // AdChoices sit in the top-right corner. Video starts with sound.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();
        AdLoader adLoader = new AdLoader.Builder(this.context, this.nativeAdId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // The previous ad is destroyed before the reference is replaced, so at most one
                // native ad is held and onDestroy only has to release that one.
                if (StickerStoreActivity.this.nativeAd != null) {
                    StickerStoreActivity.this.nativeAd.destroy();
                }
                StickerStoreActivity.this.nativeAd = unifiedNativeAd;
                // The ad view is inflated without a parent and added only after removeAllViews, so
                // the placeholder never holds more than one ad.
                NativeAdView adView = (NativeAdView) StickerStoreActivity.this.getLayoutInflater().inflate(R.layout.ad_unified, null);
                StickerStoreActivity.this.populateNativeAdView(StickerStoreActivity.this.nativeAd, adView);
                fl_adplaceholder.removeAllViews();
                fl_adplaceholder.addView(adView);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                StickerStoreActivity.this.adRetryCount++;
                StickerStoreActivity.this.showNativeAd(fl_adplaceholder);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).withNativeAdOptions(adOptions).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Each asset view is registered on the NativeAdView so the ads SDK can attribute clicks to
        // it. The headline is always set, while the other assets are optional.
        TextView headline = (TextView) adView.findViewById(R.id.ad_headline);
        TextView body = (TextView) adView.findViewById(R.id.ad_body);
        Button cta = (Button) adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = (ImageView) adView.findViewById(R.id.ad_app_icon);
        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);
        if (nativeAd.getBody() == null) {
            // A missing body is made INVISIBLE to keep its space. A missing call to action or icon
            // is made GONE.
            body.setVisibility(View.INVISIBLE);
        } else {
            body.setVisibility(View.VISIBLE);
            body.setText(nativeAd.getBody());
            adView.setBodyView(body);
        }
        if (nativeAd.getCallToAction() == null) {
            cta.setVisibility(View.GONE);
        } else {
            cta.setVisibility(View.VISIBLE);
            cta.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(cta);
        }
        if (nativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            // The icon's drawable is set before the view is made visible, so an empty icon is
            // never shown.
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
            adView.setIconView(icon);
        }
        // setNativeAd comes last, after every asset view and the media view have been registered
        // on the ad view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onDestroy() {
        // Releases the native ad held from the last successful load, if there was one.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed, because that call finishes the
        // activity and a result set later is not delivered.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Both lifecycle overrides only call super and add no behaviour.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
