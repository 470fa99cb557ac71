/*
 * Shows the subcategories of one category as two lists, a horizontal row of trending cards and a
 * two-column grid, and opens the frame picker when one is tapped. onCreate reads the frame type
 * and category id, then either builds the screen or shows an offline page whose refresh button
 * tries again. setupViews reads cached subcategories from Global.adRepository. If the trending
 * read returns null it shows a blocking dialog and fetches; otherwise it binds the cache at once
 * and refreshes it in the background. fetchPackages posts to the server, saves each returned entry
 * to the repository, and on a first load binds both lists from that repository. A native ad goes
 * into a placeholder only when trending items exist.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import app.storage.SubCategory;

import app.styles.AppConfig;

import app.cards.SubCategoryAdapter;
import app.cards.TrendSubCategoryAdapter;

import utils.DialogUtils;
import utils.NetworkChecker;
import utils.PrefUtils;
import utils.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both adapter click interfaces, so the same instance handles taps on trending cards
 * and on grid cells.
 */
public class SubCategoryActivity extends Activity implements TrendSubCategoryAdapter.OnTrendSubCategoryClickListener, SubCategoryAdapter.OnSubCategoryClickListener{

    Context context;
    Activity activity;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;

    /**
     * Pixel sizes for the cards, set in setupViews from AppConfig.screenWidth and passed to the
     * adapters.
     */
    int specialItemHeight;
    int specialItemWidth;

    int normalItemWidth;
    /**
     * Read once in onCreate and used for repository reads, saved rows and the request parameters,
     * so the cache and the server query stay keyed alike.
     */
    int frameType;
    int categoryId;

    LinearLayout trendingPackageLayout;
    LinearLayout normalPackageLayout;

    /**
     * These recyclers, lists and adapters are static, so all instances of this activity share
     * them, and each setupViews or bindAdapters call overwrites them.
     */
    private static RecyclerView specialRecycler;
    private static RecyclerView normalRecycler;

    private static ArrayList<SubCategory> specialPackages;
    private static ArrayList<SubCategory> normalPackages;

    private static RecyclerView.Adapter specialAdapter;
    private static RecyclerView.Adapter normalAdapter;
    NetworkChecker networkChecker = null;
    private FirebaseAnalytics analytics;

    // Native Ad
    private NativeAd nativeAd;
    /**
     * Container for the native ad. bindAdapters hides it when there are no trending items, and
     * loadAdIfAllowed hides it when no ad unit id is found.
     */
    FrameLayout adPlaceholder;
    String adUnitId;
    /**
     * Also appended to the native ad resource string to form the key that AppUtils.getAdUnitId
     * looks up.
     */
    String logTag = "SubCategoryActivity";
    /**
     * True when nothing was cached and the dialog is showing. The server response then binds the
     * lists, and errors are shown to the user. False means a silent background refresh.
     */
    boolean refreshOnLoad = true;
    /**
     * Counts failed native ad loads since the last reset. loadAdIfAllowed compares it with the
     * configured maximum.
     */
    int adFailureCount = 0;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = this;
            activity = this;
            // Falls back to 0 when no frame type is stored and to category 1 when the intent has
            // no extra.
            frameType = AppUtils.getInt(AppUtils.frameTypeKey, 0, SubCategoryActivity.this);
            categoryId = getIntent().getIntExtra("category_id", 1);
            analytics = FirebaseAnalytics.getInstance(this);
            networkChecker = new NetworkChecker(this);
            // Offline launches get the no-internet layout instead. Its refresh button calls
            // retryLoad, which rebuilds this screen once a connection exists.
            if (networkChecker.isConnected()) {
                setupViews();
            } else {
                showNoInternet();
            }
        } catch (Exception ex) {
            // Any exception during start-up is printed and sent to Crashlytics rather than
            // rethrown, so the activity stays open with whatever views were set.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the native ad so its resources are released with the activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Stops the queue's dispatchers, so no further queued requests are processed after the
        // activity is gone.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }



    private void retryLoad(View v)
    {
        // Does nothing while still offline, leaving the no-internet page on screen.
        if(networkChecker.isConnected()) {
            setupViews();
        }
    }

    private void goBack(View v)
    {
        onBackPressed();
    }


    private void setupViews() {
        try {
            // Replaces whatever layout is showing, including the no-internet page when reached
            // through retryLoad.
            setContentView(R.layout.activity_select_package);
            AppUtils.initialize();

            AppCompatTextView txtTitle = findViewById(R.id.txtTitle);
            AppCompatTextView txtSubtitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.title_trending_category));
            txtSubtitle.setText(getResources().getString(R.string.subtitle_trending_category));
            findViewById(R.id.llBack).setOnClickListener(view -> onBackPressed());
            // Records the "festival" flag the first time this screen is built. The value read is
            // used only for that check.
            boolean isShown = PrefUtils.getFlag("festival", false, context);

            if(!isShown)
            {
                PrefUtils.setFlag("festival", context);
            }
            trendingPackageLayout = findViewById(R.id.llTrendingPackage);
            normalPackageLayout = findViewById(R.id.llNormalPackage);
            adPlaceholder = findViewById(R.id.fl_adplaceholder);

            specialPackages = new ArrayList<>();


            // A null result here means nothing is cached for this frame type and category, and it
            // picks the first-load path below. A non-null result, even an empty list, counts as
            // cached.
            specialPackages = Global.adRepository.getSubCategories(frameType, categoryId, true);

            normalPackages = new ArrayList<>();

            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());

            // Sizes are derived from screen width. For example, a width of 1080 gives trending
            // cards 720 wide and 433 high (720 / 1.66 = 433.7, truncated). Grid cells are 450 wide
            // (1080 / 2.4), and bindAdapters passes that width for both sides, so they are square.
            specialItemWidth = (int) (AppConfig.screenWidth / 1.5);
            specialItemHeight = (int) (specialItemWidth / 1.66);

            // The grid has two columns, and this width is passed as both width and height of each
            // cell.
            normalItemWidth = (int) (AppConfig.screenWidth / 2.4);

            specialRecycler = findViewById(R.id.recycler_view_special_package);
            normalRecycler = findViewById(R.id.recycler_view_normal_package);

            specialRecycler.setHasFixedSize(true);
            specialRecycler.setItemAnimator(new DefaultItemAnimator());
            specialRecycler.setLayoutManager(new LinearLayoutManager(SubCategoryActivity.this, LinearLayoutManager.HORIZONTAL, false));

            normalRecycler.setHasFixedSize(true);
            normalRecycler.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            normalRecycler.setLayoutManager(gridLayoutManager);
            // Nested scrolling is off so the grid scrolls with its parent instead of on its own.
            normalRecycler.setNestedScrollingEnabled(false);

            // The first-load path shows a dialog and binds only after the response. The cached
            // path binds straight away and refreshes in the background only when connected. That
            // refresh saves new rows but does not rebind this visit's lists.
            if (specialPackages == null) {
                refreshOnLoad = true;
                showProgressAndFetch();
            } else {
                refreshOnLoad = false;
                bindAdapters();
                if (networkChecker.isConnected()) {
                    fetchPackages();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    private void bindAdapters()
    {
        // Both lists are re-read from the repository rather than taken from the response, so they
        // always show what was saved, including rows saved by fetchPackages.
        specialPackages = Global.adRepository.getSubCategories(frameType, categoryId, true);
        normalPackages = Global.adRepository.getSubCategories(frameType, categoryId, false);



        if (specialPackages != null && specialPackages.size() > 0) {
            specialAdapter = new TrendSubCategoryAdapter(specialPackages, context, specialItemWidth, specialItemHeight, this::onTrendSubCategoryClick);

            specialRecycler.setAdapter(specialAdapter);
            // The ad is requested only when trending items exist, the device is online and an ad
            // configuration has been loaded.
            if (networkChecker.isConnected() && Global.adConfig != null ) {
                loadAdIfAllowed(adPlaceholder);
            }
        } else {
            // An empty or null list hides its whole section. For the trending section the ad
            // placeholder goes too.
            findViewById(R.id.llTrendingPackage).setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
        }

        if (normalPackages != null && normalPackages.size() > 0) {
            normalAdapter = new SubCategoryAdapter(normalPackages, context, normalItemWidth, normalItemWidth, this::onSubCategoryClick);
            normalRecycler.setAdapter(normalAdapter);


        } else {
            findViewById(R.id.llNormalPackage).setVisibility(View.GONE);
        }
    }


    private void showNoInternet(){
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(view -> retryLoad(view));
        findViewById(R.id.llBack).setOnClickListener(view -> goBack(view));

    }

    @Override
    public void onTrendSubCategoryClick(int position) {
        // Guards against taps that arrive after the list was replaced with a shorter one. An
        // out-of-range position shows a generic error instead of throwing.
        if (specialPackages == null || position >= specialPackages.size()) {
            DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
            return;
        }
        SubCategory subCategory = specialPackages.get(position);
        if (subCategory != null) {

            // openSelectFrame adds no extras to its intent, so the chosen package reaches the next
            // screen only through these static AppConfig fields.
            AppConfig.packageName = subCategory.getName();
            AppConfig.packageId = subCategory.getId();
            AppConfig.packageTitle = subCategory.getTitle();

            Bundle bundle = new Bundle();
            // Values are logged with short prefixes, so a package id of 42 is logged as "Id 42".
            bundle.putString("pkg_name", "PN " + AppConfig.packageName);
            bundle.putString("pkg_id", "Id " + AppConfig.packageId);
            bundle.putString("pkg_title", "PT " + AppConfig.packageTitle);
            analytics.logEvent("subcategory", bundle);
            openSelectFrame();
        }

    }

    @Override
    public void onSubCategoryClick(int position) {
        // Same bounds check and hand-off as the trending handler, applied to the grid list.
        if (normalPackages == null || position >= normalPackages.size()) {
            DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
            return;
        }
        SubCategory subCategory = normalPackages.get(position);
        if (subCategory != null) {

            AppConfig.packageName = subCategory.getName();
            AppConfig.packageId = subCategory.getId();
            AppConfig.packageTitle = subCategory.getTitle();

            Bundle bundle = new Bundle();
            bundle.putString("pkg_name", "PN " + AppConfig.packageName);
            bundle.putString("pkg_id", "Id " + AppConfig.packageId);
            bundle.putString("pkg_title", "PT " + AppConfig.packageTitle);
            analytics.logEvent("subcategory", bundle);
            openSelectFrame();
        }

    }



    private void showProgressAndFetch()
    {
        try{
            if(networkChecker.isConnected())
            {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The dialog cannot be cancelled by the user, so only hideProgress removes it, and
                // every response or error path calls that.
                progressDialog.setCancelable(false);
                progressDialog.show();
                fetchPackages();
            }
            else
            {
                // Offline on a first load, only a message is shown and nothing is fetched, so both
                // lists stay unbound.
                DialogUtils.showMessage(activity, getResources().getString(R.string.no_internet));
            }
        }
        catch (Exception ex) { ex.printStackTrace(); FirebaseCrashlytics.getInstance().recordException(ex);}

    }
    public void fetchPackages() {
        try {
            // The endpoint comes from a string resource run through AppUtils.buildUrl. An empty
            // result stops here with a message and no request.
            String url = AppUtils.buildUrl(getResources().getString(R.string.lsr_pal));
            if (AppUtils.isEmpty(url)) {
                hideProgress();
                DialogUtils.showMessage(activity, getResources().getString(R.string.no_url));
                return;
            }
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseData) {
                    // The raw body goes through ResponseParser before JSON parsing, and its
                    // getData output is what gets parsed.
                    ResponseParser parser = new ResponseParser();
                    parser.setData(responseData);
                    try {
                        JSONObject jsonObject = new JSONObject(parser.getData());
                        if (jsonObject.has("success")) {
                            int success = jsonObject.getInt("success");
                            // On success each entry of package_list is saved with the current
                            // frame type. The lists are rebound only on a first load, since a
                            // background refresh leaves the visible lists as they are.
                            if (success == 1) {
                                JSONArray jsonArray = jsonObject.getJSONArray("package_list");
                                if (jsonArray != null && jsonArray.length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        Global.adRepository.saveSubCategory(obj, frameType);
                                    }
                                    if (refreshOnLoad) {
                                        hideProgress();
                                        bindAdapters();
                                    }

                                } else {
                                    hideProgress();
                                }
                            } else if (success == 0) {
                                hideProgress();
                                String msg = jsonObject.getString("msg");
                                DialogUtils.showMessage(activity, msg);
                            }
                        } else {
                            hideProgress();
                            String msg = jsonObject.getString("msg");
                            DialogUtils.showMessage(activity, msg);
                        }

                    } catch (JSONException ex) {
                        // Malformed JSON dismisses the dialog but shows no message.
                        hideProgress();
                        ex.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgress();
                    // Only a first load tells of the failure; a background refresh keeps the lists.
                    if (refreshOnLoad) DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("pub_name", getResources().getString(R.string.account_name));
                    params.put("applist_category_id", String.valueOf(categoryId));
                    params.put("frame_type", String.valueOf(frameType));
                    params.put("android_version", String.valueOf(AppConfig.sdkVersion));
                    return params;
                }
            };
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                // Timeout is 20000 ms with 0 retries, so the POST is sent at most once. A timeout
                // or other error reaches onErrorResponse, which hides the dialog and, on a first
                // load, shows a message.
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            } else request.deliverError(new NoConnectionError());
        } catch (Exception ex) {
            // A failure while building the request still dismisses the dialog so the screen is not
            // left blocked.
            hideProgress();
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    private void hideProgress() {
        // progressDialog is null on the background refresh path, where no dialog was shown, and a
        // finishing activity is skipped.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void openSelectFrame()
    {
        Intent intent = new Intent(SubCategoryActivity.this, SelectFrameActivity.class);
        startActivity(intent);
    }

    // Native ads

    public void loadAdIfAllowed(FrameLayout adContainer) {
        try {
            if (!networkChecker.isConnected()) {
                return;
            }
            // Failures retry through onAdFailedToLoad until the count reaches the maximum. Then
            // the count is reset to 0 and loading stops. With a maximum of 3: the count goes 0, 1,
            // 2, 3, so three requests are made, and the fourth call resets and returns.
            if (adFailureCount >= Global.adConfig.getMaxFailCount()) {
                adFailureCount = 0;
                return;
            }
            // If native ads or all ads are disabled, nothing is requested and the container's
            // visibility is left as it was.
            if (Global.adConfig.isNativeEnabled() && Global.adConfig.isAdsEnabled()) {

                adUnitId = AppUtils.getAdUnitId(getResources().getString(R.string.admob_native)+logTag);
                if(!AppUtils.isEmpty(adUnitId)) {
                    adContainer.setVisibility(View.VISIBLE);
                    loadNativeAd(adContainer);
                }
                else
                {
                    adContainer.setVisibility(View.GONE);
                }
            }



        } catch (Exception ex) {
            // Exceptions here are only printed, not recorded to Crashlytics, and no ad is shown.
            ex.printStackTrace();
        }
    }




    private void loadNativeAd(FrameLayout adContainer)
    {
        // Video ads start with sound, and the AdChoices icon is placed top right.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        AdLoader loader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // A previously loaded ad is destroyed before the field is replaced, so
                        // only one native ad is held at a time.
                        if (SubCategoryActivity.this.nativeAd != null) {
                            SubCategoryActivity.this.nativeAd.destroy();
                        }
                        SubCategoryActivity.this.nativeAd = nativeAd;
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateAdView(SubCategoryActivity.this.nativeAd, adView);
                        // Old children are removed first, so a reload replaces the ad view instead
                        // of stacking a second one.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }

                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Each failure counts and immediately asks again, and loadAdIfAllowed's
                        // limit ends the chain.
                        adFailureCount++;
                        loadAdIfAllowed(adContainer);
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


                })
                .withNativeAdOptions(adOptions)
                .build();


        loader.loadAd(new AdRequest.Builder().build());
    }


    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView txt_headline = adView.findViewById(R.id.ad_headline);
        TextView txt_body = adView.findViewById(R.id.ad_body);
        Button btn_ad_call_action = adView.findViewById(R.id.ad_call_to_action);
        ImageView img_AppIcon = adView.findViewById(R.id.ad_app_icon);

        // The headline is always set and registered. Body, call to action and icon are each
        // registered only when the ad supplies them.
        txt_headline.setText(nativeAd.getHeadline());

        // Set other ad assets.
        adView.setHeadlineView(txt_headline);

        if (nativeAd.getBody() == null) {
            // A missing body becomes INVISIBLE, keeping its space in the layout, while a missing
            // button or icon becomes GONE and takes no space.
            txt_body.setVisibility(View.INVISIBLE);
        } else {
            txt_body.setVisibility(View.VISIBLE);
            txt_body.setText(nativeAd.getBody());
            adView.setBodyView(txt_body);
        }


        if (nativeAd.getCallToAction() == null) {
            btn_ad_call_action.setVisibility(View.GONE);
        } else {
            btn_ad_call_action.setVisibility(View.VISIBLE);
            btn_ad_call_action.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(btn_ad_call_action);
        }

        if (nativeAd.getIcon() == null) {
            img_AppIcon.setVisibility(View.GONE);
        } else {
            img_AppIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
            img_AppIcon.setVisibility(View.VISIBLE);
            adView.setIconView(img_AppIcon);
        }


        // The media view is registered without a null check, so the ad_unified layout must contain
        // ad_media.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }


}
