/*
 * Shows picture frames for the current package in a two-column grid, from the local repository
 * when it has them cached, or else from a server fetched page by page with Volley POST requests.
 * Scrolling to the last item appends a null loading row, sends the ids already held, and appends
 * the returned frames. Picking a frame stores it in AppConfig and then either opens the background
 * screen or asks for a photo from the camera or the gallery; the result handler passes the image
 * path to the framing screen. The frames list, the loading and isEnd flags, frameIds and the
 * static adapter and RecyclerView are the state that these paths share. A banner ad is shown below
 * the grid: an adaptive size first, falling back to the fixed size, with failedAttempt limiting
 * the reloads.
 */
package com.fenveno.happybirthdayinstadp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.storage.FrameEntry;
import app.storage.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.cards.CardAdapter;

import utils.NetworkChecker;
import utils.DialogUtils;
import utils.ResponseParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.styles.AppConfig;

/**
 * Implements the adapter's click callback, so a tap on a grid cell arrives in onItemClick with
 * that cell's position in frames.
 */
public class SelectFrameActivity extends Activity implements CardAdapter.OnItemClickListener {

    /**
     * Both activity and context are set to this at the start of onCreate. They must be assigned
     * before initViews or showNoInternet runs, because dialogs, the adapter and the banner use
     * them.
     */
    Activity activity;
    Context context;
    String adUnitId;
    String galleryPath;
    /**
     * Content URI from FileProvider for photoFile, given to the camera app as its output target
     * and granted read and write access.
     */
    public Uri cameraURI;
    public Uri galleryURI;
    /**
     * Built in onCreate from storageDir and the package id; loadFrames creates the folder again if
     * it is missing.
     */
    public static String hiddenDir;
    /**
     * Replaced by a new CardAdapter on each showFrames call. The page-loading code and
     * dropLoadingRow send their change notifications to whichever adapter is current.
     */
    private static RecyclerView.Adapter frameAdapter;
    /**
     * Backs the adapter. While a page request is pending, its last entry is null and is drawn as
     * the loading row; onItemClick ignores that entry.
     */
    ArrayList<FrameEntry> frames=null;
    private static RecyclerView recyclerView;
    public File photoFile=null;
    String screenName="SelectFrameActivity";
    NetworkChecker networkChecker=null;
    String frameURL;
    RequestQueue reqQueue;
    int frameType;
    GridLayoutManager layoutManager;
    /**
     * Path handed to PhotoFramesActivity after a capture. launchCamera sets it under
     * Global.accountPath, and on Android 10 and later onActivityResult replaces it with the app's
     * DCIM path.
     */
    public static String picturePath;
    /**
     * Cell width passed to the adapter, set to the screen width divided by 2.2 so that two cells
     * fit per row. For example, a width of 1080 gives 490.9, which truncates to 490.
     */
    int itemWidth;
    ProgressDialog progressDialog;
    /**
     * Comma-separated ids of the frames already held, sent as frame_ids. It is empty for the first
     * request and is rebuilt by loadNextPage; ids 4 and 7 give "4,7,".
     */
    StringBuilder frameIds=new StringBuilder();
    /**
     * Becomes true when the server returns an empty page or success 0. After that the scroll
     * listener asks for no more pages.
     */
    Boolean isEnd=false;
    /**
     * True from the moment scrolling starts a page request until that request's result clears it.
     * It stops a second request from starting during the same pending load.
     */
    boolean loading=false;
    /**
     * One name is reused for every capture, so launchCamera deletes any earlier file with this
     * name before starting the camera.
     */
    String fileName = "temp.jpg";
    private AdView adView=null;
    /**
     * Counts banner load failures for both the adaptive and fixed paths. retryBanner resets it to
     * 0 once it reaches the configured maximum.
     */
    int failedAttempt=0;
    /**
     * Chosen in onCreate from frameType: one hidden root when the type is 1, another otherwise.
     */
    String storageDir;

    /**
     * Builds a dialog with camera and gallery choices that share one fade-in animation. Each
     * choice dismisses the dialog before leaving. The camera result returns with request code 1
     * and the gallery result with request code 2, matching the branches in onActivityResult.
     */
    private void showPhotoChooser(){
        View dialogView = LayoutInflater.from(context).inflate(R.layout.choose_photo, null);
        Animation scale = AnimationUtils.loadAnimation(context, R.anim.fadein);
        LinearLayout camera = (LinearLayout)dialogView.findViewById(R.id.btn_camera);
        LinearLayout gallery = (LinearLayout)dialogView.findViewById(R.id.btn_gallery);
        camera.setAnimation(scale);
        gallery.setAnimation(scale);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

        dialogView.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The camera needs a runtime permission; ask for it when it is missing
                if(dialog!=null)
                    dialog.dismiss();
                // Without the permission, the request uses code 2. onRequestPermissionsResult then
                // opens the camera if it is granted, so the user does not have to tap the option
                // again.
                if(hasCameraPermission()){
                    launchCamera();
                }else{
                    requestCameraPermission();
                }

            }
        });
        dialogView.findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picks from external images; the chosen URI comes back through onActivityResult
                // with request code 2.
                Intent intentPhoto = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try{
                    if(dialog!=null)
                        dialog.dismiss();
                    startActivityForResult(intentPhoto, 2);
                }catch(ActivityNotFoundException exc){
                    exc.printStackTrace();
                }

            }
        });


        dialog.show();
    }

    /**
     * Skips the dismissal while the activity is finishing. progressDialog stays null until
     * loadFrames has shown one, and page loads from scrolling never create one.
     */
    private void dismissProgress(){
        if(!isFinishing()){
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Starts the first-page load. It makes sure the hidden folder exists, then shows a progress
     * dialog the user cannot cancel and sends the request. The response and error handlers in
     * requestFrames dismiss the dialog. When offline, only a message is shown, with no retry
     * screen.
     */
    private void loadFrames(Boolean isNext){
        try {
            File dir=new File(hiddenDir);
            if(!dir.isDirectory())
                dir.mkdirs();

            if(networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                requestFrames(isNext);
            }else{

                DialogUtils.showMessage(activity, getResources().getString(R.string.no_internet));
            }

        }catch(Exception exc){
            exc.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exc);
        }

    }

    /**
     * Turns the screen width in pixels into density-independent units by dividing by density. For
     * example, 1080 px at density 2.75 gives 392.7, which truncates to 392, and the anchored
     * adaptive size for the current orientation is requested at that width.
     */
    private AdSize getAdSize(){
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Creates a new adapter over frames each time it is called and attaches it to the grid. The
     * banner row is shown only when the ad config is loaded and at least one frame exists; in
     * every other case it is hidden.
     */
    private void showFrames(){
        if(frames!=null){
            frameAdapter=new CardAdapter(frames, context,itemWidth,frameType, this::onItemClick);

            recyclerView.setAdapter(frameAdapter);
        }
        final LinearLayout llAds=(LinearLayout)findViewById(R.id.llAds);
        if(Global.adConfig!=null){
            if(frames!=null &&frames.size()>0) {
                LinearLayout llShowBanner = (LinearLayout) findViewById(R.id.llShowBanner);
                llShowBanner.setVisibility(View.VISIBLE);
                showAdaptiveBanner(llAds);

            }else{
                LinearLayout llShowBanner = (LinearLayout) findViewById(R.id.llShowBanner);
                llShowBanner.setVisibility(View.GONE);
            }
        }else{
            LinearLayout llShowBanner = (LinearLayout) findViewById(R.id.llShowBanner);
            llShowBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate and again from the retry button. Because it sets the content view anew,
     * each call finds a new RecyclerView and adds a new scroll listener to it. Cached frames for
     * this type and package are shown at once with no request. A null result means nothing is
     * cached, so an empty list is started and the first page is fetched.
     */
    private void initViews() {
        try {
            setContentView(R.layout.activity_select_frames);
            AppUtils.initialize();
            itemWidth=(int)(AppConfig.screenWidth/2.2);
            recyclerView = (RecyclerView)this.findViewById(R.id.recycler_view_frames);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Two columns, matching an itemWidth a little under half the screen.
            layoutManager=new GridLayoutManager(this.context, 2);
            recyclerView.setLayoutManager(layoutManager);
            TextView txtTitle=(AppCompatTextView)findViewById(R.id.txtTitle);
            TextView txtSubTitle=(AppCompatTextView)findViewById(R.id.txtSubtitle);
            txtTitle.setText(AppConfig.packageTitle);
            txtSubTitle.setText(getResources().getString(R.string.title_frame_subtitle));


            View llBack=findViewById(R.id.llBack);
            llBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // If the built URL is empty, requestFrames shows a message and sends nothing.
            frameURL=AppUtils.buildUrl(getResources().getString(R.string.lsr_frm));
            frames=Global.adRepository.getFrames(frameType,AppConfig.packageId);
            if(frames==null){
                frames=new ArrayList<FrameEntry>();
                loadFrames(false);
            }else{
                showFrames();
            }


            setupScrollListener();

        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }
    }

    /**
     * On each scroll event, and only while more pages may exist and none is pending, this checks
     * whether the last fully visible item is the last list entry. With 10 frames, seeing position
     * 9 in full starts the next page, and loading stays true until that page's result arrives.
     * Once isEnd is set, loading is forced back to false and no request is made.
     */
    private void setupScrollListener(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                    if(isEnd){
                        loading=false;
                    }else{
                        if(!loading) {
                            if (layoutManager != null && frames!=null) {
                                if (layoutManager.findLastCompletelyVisibleItemPosition() == frames.size() - 1) {
                                    loadNextPage();
                                    loading = true;
                                }
                            }
                        }
                    }
            }
        });
    }

    /**
     * Rebuilds the frame screen only when a connection is present; otherwise the tap does nothing.
     */
    private void onRetryClicked(View view) {
        if (networkChecker.isConnected()) {
            initViews();
        }
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Takes the null loading row off the end of the list and lets scrolling ask for a page again.
     */
    private void dropLoadingRow(){
        if(frames!= null && frames.size() > 0) {
            frames.remove(frames.size() - 1);
            // After the removal, the size equals the index that was removed. For example, 11
            // entries with the null row at 10 become size 10, so position 10 is reported as
            // removed.
            frameAdapter.notifyItemRemoved(frames.size());
        }
        loading=false;
    }

    /**
     * Appends the null loading row, then posts the insert notification so that it runs after the
     * current scroll callback returns rather than inside it. frameIds is rebuilt from every
     * non-null entry so the server can leave out frames already shown; ids 3 and 5 give "3,5,".
     * The request is then sent as a next-page load.
     */
    private void loadNextPage(){
        // A null entry shows the loading row at the end of the list
        frames.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if(frames!=null)
                    SelectFrameActivity.frameAdapter.notifyItemInserted(frames.size() - 1);
            }
        });

        frameIds=new StringBuilder();
        for(FrameEntry fe:frames){
            if(fe!=null)
                frameIds.append(fe.getFrameId()+",");
        }
        requestFrames(true);

    }

    /**
     * Picks the output file. On Android 10 and later it goes in the app's own DCIM folder under
     * external files, and otherwise under Global.accountPath. Any existing temp.jpg is deleted so
     * that the capture starts fresh.
     */
    private void launchCamera() {
        picturePath=Global.accountPath +"/" + fileName;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try{
                File mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
                photoFile = new File(mediaStorageDir,  fileName);
                if(photoFile.exists()){
                    photoFile.delete();
                }
            }catch(Exception exc){
                FirebaseCrashlytics.getInstance().recordException(exc);
                exc.printStackTrace();
            }
        }else{
            photoFile = new File(new File(Global.accountPath), fileName);
            if(photoFile.exists()) {
                photoFile.delete();
            }else {
                // Make sure the parent directory exists.
                photoFile.getParentFile().mkdirs();
            }
        }

        // The authority is the package name plus the configured suffix, and it has to match the
        // FileProvider declared for the app.
        cameraURI = FileProvider.getUriForFile(context,getPackageName() + AppConfig.fileProviderSuffix, photoFile);
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(cameraURI!=null) {

            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraURI);
            intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        // Request code 1 sends the result to the camera branch of onActivityResult.
        startActivityForResult(intentCamera, 1);

    }

    /**
     * Uses permission request code 2, which is the only code onRequestPermissionsResult acts on.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{android.Manifest.permission.CAMERA},
                2);
    }

    /**
     * Replaces the whole screen with the offline layout. Refresh reruns initViews when connected,
     * which sets the frame layout again.
     */
    private void showNoInternet(){
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(view -> SelectFrameActivity.this.onRetryClicked(view));
        findViewById(R.id.llBack).setOnClickListener(view -> SelectFrameActivity.this.onBackClicked(view));

    }

    /**
     * Reloads the fixed-size banner until failedAttempt reaches the configured maximum, then resets
     * the count and stops. With a maximum of 3, the third failure ends the retries.
     */
    public void retryBanner(LinearLayout llAds){
       try {

           if (networkChecker.isConnected()) {
               if (failedAttempt >= Global.adConfig.getMaxFailCount()) {
                   failedAttempt = 0;
               } else {
                   // Ads must be enabled both globally and for banners. The unit id is looked up
                   // from the banner resource string joined with screenName, so each screen can
                   // have its own unit; an empty id hides the banner row.
                   if(Global.adConfig.isAdsEnabled()) {
                       if(Global.adConfig.isBannerEnabled()){
                           adUnitId = AppUtils.getAdUnitId(getResources().getString(R.string.admob_banner) + screenName);
                           if (!AppUtils.isEmpty(adUnitId)) {
                               LinearLayout llShowBanner = (LinearLayout) findViewById(R.id.llShowBanner);
                               llShowBanner.setVisibility(View.VISIBLE);
                               loadBannerAd(llAds);
                           } else {
                               LinearLayout llShowBanner = (LinearLayout) findViewById(R.id.llShowBanner);
                               llShowBanner.setVisibility(View.GONE);
                           }
                       }
                   }

               }

           }
       }catch(Exception exc){
           exc.printStackTrace();
       }
    }

    /**
     * Performs the same connection, config and unit-id checks as retryBanner but ignores the
     * failure count, and loads the adaptive-size banner. It is called from showFrames and again
     * from the adaptive failure handler.
     */
    public void showAdaptiveBanner(LinearLayout llAds){

        try{

          if (networkChecker.isConnected()) {
              if(Global.adConfig.isAdsEnabled()) {
                  if(Global.adConfig.isBannerEnabled()){
                      adUnitId = AppUtils.getAdUnitId(getResources().getString(R.string.admob_banner) + screenName);


                      if (!AppUtils.isEmpty(adUnitId)) {
                          LinearLayout llShowBanner = (LinearLayout) findViewById(R.id.llShowBanner);
                          llShowBanner.setVisibility(View.VISIBLE);
                          loadAdaptiveBanner(llAds);

                      } else {
                          LinearLayout llShowBanner = (LinearLayout) findViewById(R.id.llShowBanner);
                          llShowBanner.setVisibility(View.GONE);
                      }
                  }


              }


          }
        }catch(Exception exc){
            exc.printStackTrace();

        }
    }

    /**
     * A null entry is the loading row and is ignored. The chosen frame's id, file name and URL are
     * stored in AppConfig fields for the next screen to read. Type 1 opens PhotoBackgroundActivity
     * directly, and other types first ask for a photo through the chooser.
     */
    @Override
    public void onItemClick(int position) {
        FrameEntry selectedFrame=frames.get(position);
        if(selectedFrame!=null){
            AppConfig.frameId=String.valueOf(selectedFrame.getFrameId());
            AppConfig.frameName=selectedFrame.getFileName();
            AppConfig.frameUrl=selectedFrame.getUrl();
            if(frameType==1){
                Intent i=new Intent(context, PhotoBackgroundActivity.class);
                startActivity(i);
            }else{
                showPhotoChooser();
            }

        }
    }

    /**
     * Loads the fixed BANNER size. The previous AdView is destroyed and the container emptied
     * first, so only one banner is in place. Each failure adds one to failedAttempt and calls
     * retryBanner, which either reloads this banner or, at the maximum, resets the count and
     * stops.
     */
    public void loadBannerAd(LinearLayout llAds){
        llAds.removeAllViews();
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        AdSize adSize = AdSize.BANNER;

        adView.setAdSize(adSize);

        adView.setAdUnitId(adUnitId);
        llAds.addView(adView);

        // Start loading the ad in the background.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user has dismissed any overlays caused by the ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
               failedAttempt=failedAttempt+1;
               retryBanner(llAds);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });
    }
    /**
     * Loads the adaptive banner sized by getAdSize, after destroying any previous AdView and
     * emptying the container. For errors other than no fill with a maximum of 3, the first and
     * second failures raise the count to 1 and 2 and reload, and the third raises it to 3 and
     * stops. The count is not reset here, so a later retryBanner call sees it.
     */
    public void loadAdaptiveBanner(LinearLayout llAds){
        llAds.removeAllViews();
        if (adView != null) adView.destroy();
        adView = new AdView(context);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        adView.setAdUnitId(adUnitId);
        llAds.addView(adView);
        // Start loading the ad in the background.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user has dismissed any overlays caused by the ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                // No fill falls back to the fixed BANNER size through retryBanner. Other errors
                // load the adaptive banner again while failedAttempt stays under the limit.
                if(adError.getCode()== AdRequest.ERROR_CODE_NO_FILL){
                    retryBanner(llAds);
                }else if(++failedAttempt < Global.adConfig.getMaxFailCount()){
                    showAdaptiveBanner(llAds);

                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });
    }

    /**
     * Checks through the application context whether the camera permission is granted right now.
     */
    public boolean hasCameraPermission() {
        return ContextCompat
                .checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 1 is the camera and 2 is the gallery. The index extra tells PhotoFramesActivity
     * the source: 0 for the camera and 1 for the gallery.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if((requestCode ==1)) {
            // A cancelled capture shows the failure message instead.
            if (resultCode==RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Rebuilds the same DCIM path that launchCamera wrote to on these versions,
                    // replacing the account path set earlier.
                    picturePath = this.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + fileName;
                }
                Intent i = new Intent(SelectFrameActivity.this, PhotoFramesActivity.class);
                i.putExtra("pic", picturePath);
                i.putExtra("index", 0);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
            }else{
                DialogUtils.showMessage(activity,getResources().getString(R.string.msg_failed_operation));

            }

        }

        if((requestCode ==2)) {
            if (resultCode == RESULT_OK) {
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Android 10 and later the URI string itself is passed on as the path,
                        // not a file path. A null data intent throws here, and the catch shows the
                        // failure message.
                        galleryURI = data.getData();
                        galleryPath=  galleryURI.toString();
                    } else {
                        //read external storage
                        galleryURI = data.getData();
                        // Below Q the file path is read from the DATA column. A null cursor or a
                        // missing column throws and is caught: a message shows and no screen opens.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        try (Cursor cursor = getContentResolver().query(galleryURI, filePathColumn, null, null, null)) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            galleryPath = cursor.getString(columnIndex);
                        }
                    }
                    // Opens the framing screen with the gallery image path and source index 1.
                    Intent i = new Intent(SelectFrameActivity.this, PhotoFramesActivity.class);
                    i.putExtra("pic", galleryPath);
                    i.putExtra("index", 1);
                    startActivity(i);
                }catch(Exception exc){
                    exc.printStackTrace();
                    DialogUtils.showMessage(activity,getResources().getString(R.string.msg_failed_operation));
                }
            }
        }
    }

    /**
     * Sets context, activity and networkChecker first, because initViews and showNoInternet both
     * use them. frameType is read from stored settings, defaulting to 0, and selects the storage
     * root before the hidden folder path is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        activity=this;
        networkChecker=new NetworkChecker(this);

        frameType=AppUtils.getInt(AppUtils.frameTypeKey, 0, this.context);
        if(frameType==1){
            storageDir=Global.hiddenPathW;
        }else{
            storageDir=Global.hiddenPathF;
        }
        // The folder name is the package id with a leading dot. Package 12 gives storageDir +
        // "/.12".
        hiddenDir = storageDir + "/." +AppConfig.packageId;
        File dir=new File(hiddenDir);
        if(!dir.isDirectory())
            dir.mkdirs();

        // mkdir creates only the last directory of Global.accountPath, so its parent has to exist
        // already.
        File file=new File(Global.accountPath);
        if (!file.exists()) {
            file.mkdir();
        }
        // Shows the frame screen when online and the offline screen with a retry button otherwise.
        if (networkChecker.isConnected()) {
            initViews();
        } else {
            showNoInternet();
        }


    }

    /**
     * Releases the banner with the activity. adView stays null until a banner has been requested.
     */
    @Override
    public void onDestroy(){
        if(adView!=null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause(){
        if(adView!=null)
            adView.pause();
        super.onPause();
    }

    /**
     * Acts only on request code 2 from requestCameraPermission. If permission is denied, nothing
     * happens and the chooser is not shown again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        }
    }

    /**
     * Resumes a paused banner when the activity comes back.
     */
    @Override
    public void onResume(){
        if(adView!=null)
            adView.resume();
        super.onResume();
    }

    /**
     * Sends a form POST for one page of frames. When isNext is false this is the first page, shown
     * through showFrames. When it is true, a null loading row sits at the end of frames and is
     * removed before the new entries are appended. The response text goes through ResponseParser
     * before JSON parsing, and its success value chooses the branch.
     */
    public void requestFrames(final Boolean isNext){
        try {

            if(AppUtils.isEmpty(frameURL)){
                dismissProgress();
                DialogUtils.showMessage(activity,getResources().getString(R.string.no_url));

                return;
            }
            StringRequest sr = new StringRequest(Request.Method.POST,frameURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ResponseParser parser=new ResponseParser();
                    parser.setData(response);

                    JSONObject jsonObject;
                    String msg="";
                    try{
                        jsonObject= new JSONObject(parser.getData());

                        if(jsonObject.has("success")){
                            int success=jsonObject.getInt("success");
                            // success 1 means a page of frames; 0 means there are no more; any
                            // other value only drops the loading row.
                            if(success==1){
                                JSONArray aryResult=jsonObject.getJSONArray("frames");
                                // An empty page ends paging as success 0 does, without a message.
                                if(aryResult==null || aryResult.length()==0){
                                    if(isNext) dropLoadingRow();
                                    isEnd=true;
                                    dismissProgress();
                                    return;
                                }
                                if(isNext){
                                    // Remove the loading row before adding the new page
                                    if(frames!= null && frames.size() > 0) {
                                        frames.remove(frames.size() - 1);
                                        int scrollPosition = frames.size();
                                        frameAdapter.notifyItemRemoved(scrollPosition);
                                    }
                                }
                                // Taken after the loading row is removed, so the inserted range
                                // starts at the first new frame. For example, 10 frames plus the
                                // null row followed by 6 new frames gives size 10, a start of 10
                                // and positions 10 to 15.
                                int positionStart=0;
                                if(frames!=null){
                                    positionStart=frames.size();
                                }
                                int count=0;
                                for(int i=0; i<aryResult.length();i++){
                                    JSONObject newFrame=aryResult.getJSONObject(i);
                                    // Each frame from the server is stored in the repository under
                                    // this type and package, which is what initViews reads on
                                    // later visits.
                                    Global.adRepository.saveFrame(newFrame,frameType,AppConfig.packageId);
                                    FrameEntry frameEntry=new FrameEntry();
                                    frameEntry.setFrameId(newFrame.getInt("frame_id"));
                                    frameEntry.setFileName(newFrame.getString("frame_name"));
                                    frameEntry.setUrl(newFrame.getString("frame_path"));
                                    frames.add(frameEntry);
                                    count=count+1;

                                }

                                dismissProgress();
                                if(isNext){
                                    frameAdapter.notifyItemRangeInserted(positionStart,count);
                                    // On a next-page success, loading is cleared only after the
                                    // new range has been reported, so the scroll listener can ask
                                    // again.
                                    loading=false;

                                }else{
                                    showFrames();

                                }

                            }else if(success==0){
                                // success 0 ends paging and shows the server's message.
                                if(isNext) dropLoadingRow();
                                isEnd=true;
                                recyclerView.setOnScrollListener(null);
                                dismissProgress();
                                msg=jsonObject.getString("msg");
                                DialogUtils.showMessage(activity,msg);
                            }else{
                                if(isNext) dropLoadingRow();
                                dismissProgress();
                            }


                        }else{
                            // A response without a success key shows its msg text as an error.
                            dismissProgress();
                            msg=jsonObject.getString("msg");
                            DialogUtils.showMessage(activity,msg);

                        }


                    }catch(JSONException exc){
                        dismissProgress();
                        exc.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    // A failed page takes its loading row away, so the next scroll asks again.
                    if(isNext) dropLoadingRow();
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("pub_name", getResources().getString(R.string.account_name));
                    params.put("package_name", AppConfig.packageName);
                    params.put("frame_type", String.valueOf(frameType));
                    params.put("total_frame", AppConfig.totalFrames);
                    params.put("frame_ids", frameIds.toString());
                    params.put("android_version", String.valueOf(AppConfig.sdkVersion));
                    return params;
                }
            };
            // If the connection drops after the caller's check, the request is not queued and the
            // error listener runs at once.
            if(networkChecker.isConnected())
            {
                if(reqQueue == null)
                    reqQueue = Volley.newRequestQueue(this);
                // Each request gets a 20000 ms timeout and 0 retries, so it makes one attempt. A
                // failure goes to the error listener.
                sr.setRetryPolicy(new DefaultRetryPolicy(20000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                reqQueue.add(sr);

            }else sr.deliverError(new NoConnectionError());

        }catch(Exception exc){
            dismissProgress();
            exc.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exc);
        }
    }
}
