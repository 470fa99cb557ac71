/*
 * Lists frame categories for the frame type chosen on the previous screen, in a horizontal
 * trending row and a two-column grid, and shows a banner ad below them. onCreate reads frameType,
 * initializes Mobile Ads, and shows either the category layout via setupViews or a no-internet
 * layout. setupViews reads cached categories from Global.adRepository; with none cached it shows a
 * progress dialog and fetchCategoryApps posts to the server, saves every returned category and
 * then calls bindAdapters; with a cache it binds at once and refreshes the cache in the background
 * without rebinding. bindAdapters starts the ad chain: adaptive banner first, then the standard
 * banner, with adFailureCount shared by both paths. Tapping a category copies its name and id into
 * AppConfig and opens SubCategoryActivity.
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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.storage.AppCategory;
import app.storage.AppUtils;

import app.styles.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cards.CategoryAdapter;
import app.cards.TrendAdapter;

import utils.DialogUtils;
import utils.NetworkChecker;
import utils.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends Activity implements TrendAdapter.TrendClickListener, CategoryAdapter.CategoryClickListener {
    /**
     * Each call to setupViews or bindAdapters replaces these fields.
     */
    private RecyclerView trendRecycler, normalRecycler;
    Context context;
    Activity activity;

    private RecyclerView.Adapter trendAdapter, categoryAdapter;
    private ArrayList<AppCategory> trendList;
    private ArrayList<AppCategory> normalList;
    ProgressDialog progressDialog;
    LinearLayout trendLayout, normalLayout;
    /**
     * Item sizes are derived from AppConfig.screenWidth in setupViews; frameType is read from
     * preferences in onCreate before any fetch or repository call uses it.
     */
    int trendItemWidth, trendItemHeight, normalItemWidth, normalItemHeight, frameType;

    private FirebaseAnalytics analytics;

    NetworkChecker networkChecker = null;
    String screenName = "CategoryActivity";
    String adUnitId;
    /**
     * True while no adapters are bound, telling the fetch response handler that it must close the
     * progress dialog and bind; false when cached data was already shown.
     */
    boolean awaitingData = true;
    private AdView adView = null;
    /**
     * Counts banner failures. loadBannerIfAllowed resets it to 0 once it reaches the configured ad
     * limit, which ends that retry chain; adaptive retries also stop at that limit.
     */
    int adFailureCount = 0;

    /**
     * Dismissing a dialog while the activity is finishing can leak its window, so the dismiss is
     * skipped then; a null dialog means none was ever shown.
     */
    private void hideProgress() {
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void openSubCategory() {
        Bundle bundle = new Bundle();
        // The "N_" and "I_" prefixes make the logged values strings; for example an id of 7 is
        // logged as "I_7".
        bundle.putString("c_name", "N_" + AppConfig.categoryName);
        bundle.putString("c_id", "I_" + AppConfig.categoryId);
        analytics.logEvent("category", bundle);
        Intent intent = new Intent(context, SubCategoryActivity.class);
        // The id comes from the AppConfig static set by the click handler just before this call.
        intent.putExtra("category_id", AppConfig.categoryId);
        startActivity(intent);
    }

    private void initAds() {
        // Devices in this list receive test ads instead of live ones.
        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add(getResources().getString(R.string.a_TestDeviceID));
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                        .build();
        MobileAds.setRequestConfiguration(configuration);
        // The completion callback is empty; ad loading later does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void showProgressAndFetch() {
        try {

            if (networkChecker.isConnected()) {
                // A new dialog is created on each call and stored in the field, so hideProgress
                // dismisses the latest one; it is not cancelable, so only the fetch paths close
                // it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(this.getResources().getString(R.string.wait_msg)); // Setting Message
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                fetchCategoryApps();
            } else {
                // Offline, no dialog is shown and no request is made; only a message appears.
                DialogUtils.showMessage(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width to density-independent pixels; for example 1080 px at density
        // 2.75 gives 392 dp after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void setupViews() {
        try {
            setContentView(R.layout.activity_select_category);
            AppUtils.initialize();
            trendLayout = (LinearLayout) findViewById(R.id.llTrendingCategory);
            normalLayout = (LinearLayout) findViewById(R.id.llNormalCategory);
            // With a screen width of 1080, trending items are 720 by 433 and grid items are 450 by
            // 271, both at a 1.66 width-to-height ratio with truncation.
            trendItemWidth = (int) (AppConfig.screenWidth / 1.5);
            trendItemHeight = (int) (trendItemWidth / 1.66);
            normalItemWidth = (int) (AppConfig.screenWidth / 2.4);
            normalItemHeight = (int) (normalItemWidth / 1.66);
            trendRecycler = (RecyclerView) findViewById(R.id.rv_trending_category);
            normalRecycler = (RecyclerView) findViewById(R.id.rv_normal_category);
            trendRecycler.setHasFixedSize(true);
            trendRecycler.setItemAnimator(new DefaultItemAnimator());
            trendRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            normalRecycler.setHasFixedSize(true);
            normalRecycler.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            normalRecycler.setLayoutManager(mLayoutManager);
            normalRecycler.setNestedScrollingEnabled(false);
            trendList = new ArrayList<>();
            normalList = new ArrayList<>();
            // Replaces the empty list created just above; null means nothing is cached for this
            // frame type, which triggers the blocking fetch.
            trendList = Global.adRepository.getCategories(frameType, true);
            if (trendList == null) {
                awaitingData = true;
                showProgressAndFetch();
            } else {
                awaitingData = false;
                bindAdapters();
                // This background fetch saves fresh categories but, with awaitingData false, does
                // not rebind, so the new data is seen only on a later visit.
                fetchCategoryApps();
            }
            TextView txtTitle =
                    (AppCompatTextView) findViewById(R.id.txtTitle);
            TextView txtSubTitle =
                    (AppCompatTextView) findViewById(R.id.txtSubtitle);


            txtTitle.setText(getResources().getString(R.string.title_select_category));
            txtSubTitle.setText(getResources().getString(R.string.subtitle_select_category));
            findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (Exception ex) {
            // Any failure while building the screen is reported to Crashlytics and the screen
            // stays as far as it got.
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    private void retryLoad(View view) {
        if (networkChecker.isConnected()) {
            // Rebuilding through setupViews swaps the no-internet layout back to the category
            // layout; while still offline the button does nothing.
            setupViews();
        }
    }

    private void goBack(View view) {

        onBackPressed();
    }

    private void bindAdapters() {
        // Both lists are reread from the repository, so this reflects whatever fetchCategoryApps
        // just saved.
        trendList = Global.adRepository.getCategories(frameType, true);
        normalList = Global.adRepository.getCategories(frameType, false);
        if (trendList != null && trendList.size() > 0) {
            trendAdapter = new TrendAdapter(trendList, context, trendItemWidth, trendItemHeight, this::onTrendItemClick);
            trendRecycler.setAdapter(trendAdapter);
        } else {
            // An empty or missing trending list hides its whole section rather than showing an
            // empty row.
            trendLayout.setVisibility(View.GONE);
        }
        if (normalList != null && normalList.size() > 0) {
            categoryAdapter = new CategoryAdapter(normalList, context, normalItemWidth, normalItemHeight, this::onItemClick);
            normalRecycler.setAdapter(categoryAdapter);
        } else {
            normalLayout.setVisibility(View.GONE);
        }

        final LinearLayout bannerLayout =
                (LinearLayout) findViewById(R.id.llAds);

        if (Global.adConfig != null) {

            // The banner is requested only when ad config has loaded and the trending list has at
            // least one item.
            if (trendList != null && trendList.size() > 0) {

                loadAdIfAllowed(bannerLayout);
            }

        }
    }

    private void showNoInternet() {

        setContentView(R.layout.activity_no_internet);

        findViewById(R.id.btnRefresh).setOnClickListener(view -> retryLoad(view));
        findViewById(R.id.llBack).setOnClickListener(view -> goBack(view));
    }

    @Override
    public void onItemClick(int p) {
        // The tapped position indexes into the list the grid adapter was built from.
        if (normalList != null && p <= normalList.size()) {
            AppCategory category = normalList.get(p);
            if (category != null) {
                // The selection is passed to openSubCategory through AppConfig static fields
                // rather than method arguments.
                AppConfig.categoryName = category.getName();
                AppConfig.categoryId = category.getId();
                openSubCategory();
            }
        } else {
            DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
        }
    }

    @Override
    public void onTrendItemClick(int p) {
        if (trendList != null && p <= trendList.size()) {
            AppCategory category = trendList.get(p);
            if (category != null) {
                AppConfig.categoryName = category.getName();
                AppConfig.categoryId = category.getId();
                openSubCategory();
            }
        } else {
            DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
        }
    }

    public void loadBanner(LinearLayout bannerLayout) {
        bannerLayout.removeAllViews();
        // The previous AdView is destroyed before replacement, so at most one banner is live and
        // owned by this activity.
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        // Uses the fixed standard banner size, unlike loadAdaptiveBanner.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        bannerLayout.addView(adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user closes ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.

                adFailureCount++;
                // Every standard-banner failure increments the count and goes back through the
                // gate; with a limit of 3 starting from 0, attempts fail to counts 1, 2 and 3, and
                // the gate resets to 0 on the third and stops.
                loadBannerIfAllowed(bannerLayout);
            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // For an ad.
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // Covers the screen.
            }

        });
    }

    /**
     * Adaptive banner, tried first. On no-fill it falls back to the standard banner. Any other
     * error requests the adaptive banner again through loadAdIfAllowed, while the counted
     * failures stay under the limit.
     */
    public void loadAdaptiveBanner(LinearLayout bannerLayout) {
        bannerLayout.removeAllViews();
        if (adView != null) adView.destroy();
        adView = new AdView(context);
        // Width comes from getAdSize, so the banner matches the current orientation's width.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);

        bannerLayout.addView(adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();


        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user closes ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    // No-fill does not increment the count; the standard banner chain then starts
                    // from the current count.
                    loadBannerIfAllowed(bannerLayout);
                } else if (++adFailureCount < Global.adConfig.getMaxFailCount()) {
                    loadAdIfAllowed(bannerLayout);
                }

            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // For an ad.
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // Covers the screen.
            }

        });
    }

    public void fetchCategoryApps() {
        try {

            String url = AppUtils.buildUrl(getResources().getString(R.string.lsr_cal));
            // An empty endpoint closes the dialog and reports it instead of sending a request.
            if (AppUtils.isEmpty(url)) {
                hideProgress();
                DialogUtils.showMessage(activity, getResources().getString(R.string.no_url));
                return;
            }
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    response -> {
                        ResponseParser parser = new ResponseParser();
                        // The raw response passes through ResponseParser; only its getData output
                        // is parsed as JSON.
                        parser.setData(response);

                        try {
                            JSONObject jsonObject = new JSONObject(parser.getData());
                            if (jsonObject.has("success")) {
                                int success = jsonObject.getInt("success");
                                if (success == 1) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("category_applist");

                                    if (jsonArray != null && jsonArray.length() != 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject singleObj = jsonArray.getJSONObject(i);
                                            // Each category is stored under the current frame
                                            // type, which is where bindAdapters reads them back.
                                            Global.adRepository.saveCategory(singleObj, frameType);
                                        }
                                        if (awaitingData) {
                                            hideProgress();
                                            bindAdapters();
                                        }
                                    } else {
                                        // An empty array closes the dialog but binds nothing,
                                        // leaving both sections as laid out.
                                        hideProgress();
                                    }
                                } else if (success == 0) {
                                    hideProgress();
                                    String msg = jsonObject.getString("msg");
                                    DialogUtils.showMessage(activity, msg);
                                }
                            } else {
                                // With no "success" key the server's "msg" is shown; if "msg" is
                                // also absent the JSONException path closes the dialog.
                                hideProgress();
                                String msg = jsonObject.getString("msg");
                                DialogUtils.showMessage(activity, msg);
                            }

                        } catch (JSONException e) {
                            hideProgress();
                            e.printStackTrace();
                        }
                    }, error -> {
                // Network or server errors only close the dialog; no message is shown.
                hideProgress();
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form parameters of the POST; frame_type filters the categories by
                    // the type chosen on the previous screen.
                    String postParam = getResources().getString(R.string.account_name);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pub_name", postParam);
                    params.put("app_package", getPackageName());
                    params.put("frame_type", String.valueOf(frameType));
                    params.put("android_version", String.valueOf(AppConfig.sdkVersion));
                    return params;
                }
            };
            // The request is queued only when online. Offline, the error listener runs at once.
            if (networkChecker.isConnected()) {
                // 20-second timeout with zero retries, so a slow server fails after one attempt.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Global.getRequestQueue(context).add(stringRequest);
            } else stringRequest.deliverError(new NoConnectionError());
        } catch (Exception ex) {
            hideProgress();
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            context = this;
            activity = this;
            initAds();

            frameType = AppUtils.getInt(AppUtils.frameTypeKey, 0, context);
            analytics = FirebaseAnalytics.getInstance(context);
            networkChecker = new NetworkChecker(context);

            // mkdir creates only the last directory, so the parent path must already exist for the
            // folder to appear.
            File folder = new File(Global.accountPath);

            if (!folder.exists()) {
                folder.mkdir();
            }
            // Offline at launch shows the no-internet layout, whose refresh button calls
            // retryLoad.
            if (networkChecker.isConnected()) {
                setupViews();
            } else {
                showNoInternet();
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public void onDestroy() {
        if (adView != null) {
            // Releases the banner's resources before the activity is torn down.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // Pausing the AdView stops its refresh and background work while the screen is hidden.
            adView.pause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        if (adView != null) {
            // Resumes the banner paused in onPause; null when no ad was ever requested.
            adView.resume();
        }
        super.onResume();

    }

    /**
     * Gate for the standard banner. When failures reach Global.adConfig.getMaxFailCount(), the count
     * resets and nothing loads, which stops the chain. The unit id key is admob_banner plus
     * screenName. An empty id hides llShowBanner instead.
     */
    public void loadBannerIfAllowed(LinearLayout linearLayout) {
        try {
            if (networkChecker.isConnected()) {
                if (adFailureCount >= Global.adConfig.getMaxFailCount()) {
                    adFailureCount = 0;
                } else {
                    if (Global.adConfig.isBannerEnabled() && Global.adConfig.isAdsEnabled()) {

                        // The key is the admob_banner string followed by "CategoryActivity", so
                        // each screen can have its own unit id.
                        adUnitId = AppUtils.getAdUnitId(this.getResources().getString(R.string.admob_banner) + screenName);

                        if (!AppUtils.isEmpty(adUnitId)) {
                            LinearLayout llShowBanner = (LinearLayout) this.findViewById(R.id.llShowBanner);
                            llShowBanner.setVisibility(View.VISIBLE);
                            loadBanner(linearLayout);
                        } else {
                            LinearLayout llShowBanner = (LinearLayout) this.findViewById(R.id.llShowBanner);
                            llShowBanner.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gate for the adaptive banner; unlike loadBannerIfAllowed it does not check the failure
     * count, since the adaptive failure listener checks it before calling back here.
     */
    public void loadAdIfAllowed(LinearLayout linearLayout) {
        try {
            if (networkChecker.isConnected()) {
                if (Global.adConfig.isBannerEnabled() && Global.adConfig.isAdsEnabled()) {
                    adUnitId = AppUtils.getAdUnitId(this.getResources().getString(R.string.admob_banner) + this.screenName);
                    if (!AppUtils.isEmpty(adUnitId)) {
                        LinearLayout llShowBanner = (LinearLayout) this.findViewById(R.id.llShowBanner);
                        llShowBanner.setVisibility(View.VISIBLE);
                        loadAdaptiveBanner(linearLayout);
                    } else {
                        LinearLayout llShowBanner = (LinearLayout) this.findViewById(R.id.llShowBanner);
                        llShowBanner.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions, including a null Global.adConfig, are only logged and no banner loads.
            ex.printStackTrace();
        }
    }
}
