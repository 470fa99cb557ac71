/*
 * Shows one saved image or a swipeable list of saved images, and lets the user share, attach ("Set
 * As"), rate the app or delete the image, while an ad loads into a placeholder. onCreate reads the
 * "choice" extra and checks the network, then setupPhotoScreen builds the screen: choice 1 shows
 * the single file named by the "filename" extra, and any other value builds a pager over
 * ViewFilesActivity's static image lists. Every action resolves the image at click time through
 * getShareUri, which gives a content URI on Android Q and later and a FileProvider URI below. A
 * delete that needs user consent is stored in retryDelete and run again from onActivityResult. Ads
 * try a native ad first and fall back to an adaptive banner and then a fixed banner, with shared
 * fail counters limiting the retries.
 */
package com.fenveno.happybirthdayinstadp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.storage.ImageItem;
import app.storage.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.styles.AppConfig;
import app.styles.SecurityActionHelper;

import app.cards.ImagePagerAdapter;
import app.cards.ImageUriPagerAdapter;

import utils.NetworkChecker;
import utils.DialogUtils;
import androidx.appcompat.app.AlertDialog;

public class PhotoShareActivity extends Activity {

    Activity activity;
    Context context;

    NetworkChecker networkChecker = null;

    /**
     * 1 means a single image named by the "filename" extra, and any other value means the pager;
     * getIntExtra makes 1 the default when the extra is absent.
     */
    int choice;
    /**
     * Set only below Android Q and only for choice 1, from the "filename" extra.
     */
    String filePath;
    /**
     * On Q and later, deleteMediaStoreFile deletes through this field, so it must hold the target
     * image's URI before that call; getShareUri and deleteFile overwrite it with the current pager
     * item's URI.
     */
    Uri fileUri;
    /**
     * Appended to the ad string resources to form the key passed to AppUtils.getAdUnitId.
     */
    String screenTag = "PhotoShareActivity";

    int counter = 0;

    /**
     * Start position of the pager, read from the "position" extra; the scroll listener also
     * rewrites it.
     */
    private int currentPage = 0;
    ViewPager pager;
    Bundle extras;
    /**
     * Refreshed from pager.getCurrentItem() before every share or delete, so a stale value from
     * scrolling is never used to index the lists.
     */
    private int selectedIndex = 0;
    private AdView bannerAdView = null;
    String bannerAdUnitId, nativeAdUnitId;
    FrameLayout adPlaceholder;
    private NativeAd nativeAd;

    /**
     * Both counters are compared with Global.adConfig.getMaxFailCount() to stop ad retries from
     * looping without end.
     */
    int bannerFailCount = 0;
    int nativeFailCount = 0;

    /**
     * Passed to startIntentSenderForResult for the delete consent screen, and matched in
     * onActivityResult to know the answer belongs to a delete.
     */
    private static int deleteRequestCode = 4147;
    /**
     * Holds the deleteFile call that waits for the user's consent; onActivityResult runs it only
     * on RESULT_OK.
     */
    private Runnable retryDelete;


    /**
     * If the network is up the photo screen is built at once; otherwise the no-internet layout
     * lets the user retry. Any exception is printed and recorded in Crashlytics instead of
     * crashing, leaving whatever layout was set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Created first because the screen setup and all the ad methods call isConnected on
            // it.
            networkChecker = new NetworkChecker(this);

            context = this;

            activity = this;

            Intent intent = this.getIntent();
            choice = intent.getIntExtra("choice", 1);

            if (networkChecker.isConnected()) {
                setupPhotoScreen();
            } else {
                showNoInternet();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

    }

    /**
     * While still offline, Refresh does nothing; once connected, setupPhotoScreen replaces this
     * layout with setContentView.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isConnected()) {
                    setupPhotoScreen();
                }
            }
        });

        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * setContentView has to come first, because resizeSquareLayout and every findViewById below
     * need the inflated layout.
     */
    private void setupPhotoScreen() {
        try {
            setContentView(R.layout.activity_photo_share);

            resizeSquareLayout();

            View imgWp = findViewById(R.id.imgWp);
            View imgFb = findViewById(R.id.imgFb);
            View imgIg = findViewById(R.id.imgIg);
            View imgShare = findViewById(R.id.imgShare);
            View imgSetWall = findViewById(R.id.imgSetWall);
            View imgRate = findViewById(R.id.imgRate);
            View imgDel = findViewById(R.id.imgDel);

            // Called before any other AppUtils call in this method.
            AppUtils.initialize();

            String fileName = getIntent().getStringExtra("filename");

            Animation animFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);

            LinearLayout llPhotoScreen = (LinearLayout) findViewById(R.id.llSquarePhoto);
            llPhotoScreen.setAnimation(animFadeIn);

            // Choice 1 hides the pager and shows one image; any other choice hides the single
            // image view inside setupPager and shows the pager.
            if (choice == 1) {
                (findViewById(R.id.pager)).setVisibility(View.GONE);
                // On Q and later the file name is resolved to a content URI and shown with
                // setImageURI; below Q it is treated as a file path and decoded from disk.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    fileUri = AppUtils.getImageUri(fileName, context);
                    loadImageFromUri(fileUri);
                } else {
                    filePath = fileName;
                    loadImageFromPath();
                }


            } else {
                setupPager();
            }

            // Each share button resolves the URI when clicked, so a pager swipe since setup is
            // taken into account. The three flags passed to shareToApp are whatsapp, instagram and
            // facebook, in that order, and all false means a plain chooser.
            imgWp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = getShareUri();
                    shareToApp(uri, true, false, false);
                }
            });

            imgFb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = getShareUri();
                    shareToApp(uri, false, false, true);
                }
            });

            imgIg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = getShareUri();
                    shareToApp(uri, false, true, false);
                }
            });

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = getShareUri();
                    shareToApp(uri, false, false, false);
                }
            });

            // ACTION_ATTACH_DATA with an image type and a read grant lets the picked app read the
            // image through the URI; a null URI does nothing here.
            imgSetWall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Uri uri = getShareUri();
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setType("image/*");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra(Intent.EXTRA_STREAM,uri);
                            intent.putExtra("mimeType", "image/*");
                            intent.setDataAndType(uri, "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            try {

                                startActivity(Intent.createChooser(intent, "Set As"));
                            } catch (ActivityNotFoundException e) {
                                DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            imgRate.setOnClickListener(this::onRateClick);

            // fileName is captured here because, for choice 1 on Q and later, deleteMediaStoreFile
            // uses it as the display name the row must match.
            imgDel.setOnClickListener((v) -> confirmDelete(fileName, v));

            adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

            // Without an ad configuration no ad request is made and the placeholder is left as the
            // layout defines it.
            if (Global.adConfig != null) {
                loadNativeOrBanner(adPlaceholder);
            }

        } catch (Exception exception) {

            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

    }


    private void onRateClick(View view) {
        openPlayStore();
    }

    /**
     * The adapter's list is the same static list that getShareUri and deleteFile index with the
     * pager position, so a page number maps straight to an entry: imageItems on Q and later,
     * imagePaths below.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupPager() {

        (findViewById(R.id.imgImage)).setVisibility(View.GONE);
        pager = findViewById(R.id.pager);
        pager.setVisibility(View.VISIBLE);

        extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "position" is missing, so the pager then opens on the first
            // item.
            currentPage = extras.getInt("position");
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ImageUriPagerAdapter adapter = new ImageUriPagerAdapter(PhotoShareActivity.this, ViewFilesActivity.imageItems);
            pager.setAdapter(adapter);
        } else {
            ImagePagerAdapter adapter = new ImagePagerAdapter(PhotoShareActivity.this, ViewFilesActivity.imagePaths);
            pager.setAdapter(adapter);
        }

        pager.setCurrentItem(currentPage, true);

        // Returning false leaves the touch event unconsumed, so the pager still handles swipes
        // normally.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        // Each scroll callback records its pixel offset. After a settle (see
        // onPageScrollStateChanged) the next callback compares the third recorded offset with the
        // latest to tell the swipe direction, then calls setCurrentItem and starts a fresh list.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            ArrayList<Integer> offsets = new ArrayList<Integer>();
            private boolean idle = true;
            private boolean pending = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                offsets.add(positionOffsetPixels);
                selectedIndex = position;
                try {
                    if (pending) {
                        // With fewer than three recorded offsets, get(2) throws; the empty catch
                        // swallows it, so pending stays true and the list keeps growing until a
                        // later callback has enough entries.
                        if (offsets.get(2) < offsets.get(offsets.size() - 1)) {
                            currentPage = pager.getCurrentItem();
                            // The postfix operator passes the item just read from getCurrentItem,
                            // and currentPage changes by one only after the call.
                            pager.setCurrentItem(currentPage++);
                        } else if (offsets.get(2) > offsets.get(offsets.size() - 1)) {
                            currentPage = pager.getCurrentItem();
                            pager.setCurrentItem(currentPage--);

                        }
                        pending = false;
                        offsets = new ArrayList<Integer>();
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Traced through a swipe: DRAGGING sets idle to false, the following SETTLING sets
                // idle to true and pending to true, and the final IDLE sets idle to false again.
                if (!idle && state == ViewPager.SCROLL_STATE_SETTLING) {
                    idle = true;
                    pending = true;
                } else {
                    idle = false;
                }
            }

            @Override
            public void onPageSelected(int state) {

            }

        });
    }


    /**
     * Used by the Cancel button; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Deletes the image being shown: for choice 1 the single file, otherwise the current pager
     * entry. Only the MediaStore path on Q and later can report false; the File.delete path leaves
     * deleted true whatever happens. On success it closes the dialog, shows a message, and returns
     * RESULT_OK to the caller before finishing.
     */
    private void deleteFile(String fileName, DialogInterface dialogInterface, int i) {
        try {

            boolean deleted = true;
            if (choice == 1) {

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    deleted = deleteMediaStoreFile(fileName);
                } else {
                    (new File(filePath)).delete();
                }

            } else {
                // The page is read again here, because a swipe can happen between opening and
                // confirming the dialog.
                selectedIndex = pager.getCurrentItem();

                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (selectedIndex >= ViewFilesActivity.imageItems.size()) {
                        DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
                    }

                    ImageItem imageItem = ViewFilesActivity.imageItems.get(selectedIndex);
                    // fileUri must point at this item before deleteMediaStoreFile runs, because
                    // that method deletes through the field and uses the display name only as its
                    // where argument.
                    fileUri = ViewFilesActivity.imageItems.get(selectedIndex).getUri();
                    deleted = deleteMediaStoreFile(imageItem.getDisplayName());

                } else {
                    if (selectedIndex >= ViewFilesActivity.imagePaths.size()) {
                        DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
                    }
                    (new File(ViewFilesActivity.imagePaths.get(selectedIndex))).delete();
                }
            }

            if (!deleted) {
                // The user is asked to allow the delete. onActivityResult runs it again once
                // allowed.
                retryDelete = () -> deleteFile(fileName, dialogInterface, i);
                return;
            }
            dialogInterface.dismiss();

            DialogUtils.showMessage(activity, getResources().getString(R.string.msg_delete));

            // An empty intent with RESULT_OK tells the starting activity that a file was removed.
            setResult(Activity.RESULT_OK, new Intent());
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The dialog can be cancelled, and only the OK button deletes. The dialog is passed on so
     * deleteFile can close it after a delete; while consent is awaited it stays open.
     */
    private void confirmDelete(String fileName, View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context, R.style.AlertDialogTheme).setTitle(getResources().getString(R.string.title_confirm)).setMessage(getResources().getString(R.string.msg_sure_delete)).setCancelable(true);

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.action_cancel), (dialogInterface, i) -> dismissDialog(dialogInterface, i));

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.action_ok), (dialogInterface, i) -> deleteFile(fileName, dialogInterface, i));

        alertDialogBuilder.show();
    }


    /**
     * Each optional asset view is shown and registered with the NativeAdView only when the ad
     * supplies that asset. A missing body uses INVISIBLE and keeps its space, while a missing call
     * to action or icon uses GONE. setNativeAd comes last, after all views are registered.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {


        TextView headlineView = (TextView) adView.findViewById(R.id.ad_headline);
        TextView bodyView = (TextView) adView.findViewById(R.id.ad_body);
        Button callToActionView = (Button) adView.findViewById(R.id.ad_call_to_action);
        ImageView iconView = (ImageView) adView.findViewById(R.id.ad_app_icon);

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);

        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);

        if (nativeAd.getBody() == null) {
            bodyView.setVisibility(View.INVISIBLE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
        }

        if (nativeAd.getCallToAction() == null) {
            callToActionView.setVisibility(View.GONE);
        } else {
            callToActionView.setVisibility(View.VISIBLE);
            callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToActionView);
        }

        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
            adView.setIconView(iconView);
        }

        adView.setMediaView(mediaView);

        adView.setNativeAd(nativeAd);

    }

    /**
     * Returns the URI of the image on screen, or null. On Q and later, choice 1 returns fileUri as
     * set during setup, and the pager case returns the current item's URI and also stores it in
     * fileUri. Below Q the file path is wrapped by FileProvider.
     */
    private Uri getShareUri() {
        Uri uri;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (choice == 1) {
                uri = fileUri;
            } else {
                selectedIndex = pager.getCurrentItem();
                // An out-of-range page shows the error message and returns null, and callers treat
                // null as nothing to act on.
                if (selectedIndex >= ViewFilesActivity.imageItems.size()) {
                    DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
                    return null;
                }

                fileUri = ViewFilesActivity.imageItems.get(selectedIndex).getUri();
                uri = fileUri;
            }
        } else {
            File file = null;
            if (choice == 1) {
                file = new File(filePath);
            } else {
                selectedIndex = pager.getCurrentItem();
                if (selectedIndex >= ViewFilesActivity.imagePaths.size()) {
                    DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
                } else {
                    file = new File(ViewFilesActivity.imagePaths.get(selectedIndex));
                }

            }
            if (file != null)
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + AppConfig.fileProviderSuffix, file);
            else
                uri = null;
        }
        return uri;
    }

    /**
     * Sends an ACTION_SEND with the image as EXTRA_STREAM and the promo text as EXTRA_TEXT. The
     * first true flag pins one target package; with all flags false the system chooser is shown. A
     * null URI only shows the error message.
     */
    private void shareToApp(Uri uri, boolean whatsapp, boolean instagram, boolean facebook) {

        if (uri != null) {

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");

            if (whatsapp) {
                intent.setPackage("com.whatsapp");
            } else if (instagram) {
                intent.setPackage("com.instagram.android");
            } else if (facebook) {
                intent.setPackage("com.facebook.katana");
            }

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, getShareText());

            // On Lollipop and older, the URI is also attached as ClipData with grant flags so the
            // read permission goes with the intent.
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {

                intent.setClipData(ClipData.newRawUri("", uri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            try {
                Intent chooser = Intent.createChooser(intent, "Share Via");
                // Read access is granted by package to each activity the query returns, in
                // addition to the intent's own flags.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // A share to one named app goes straight to it, so a missing app throws here.
                startActivity(intent.getPackage() != null ? intent : chooser);
            } catch (ActivityNotFoundException ex) {

                // Only the pinned-package shares show a "not installed" message; a failed plain
                // chooser shows nothing.
                if (whatsapp) {
                    DialogUtils.showMessage(activity, "Whatsapp have not been installed.");
                } else if (instagram) {
                    DialogUtils.showMessage(activity, "Instagram have not been installed.");
                } else if (facebook) {
                    DialogUtils.showMessage(activity, "Facebook have not been installed.");
                }

            }
        } else {
            DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
        }

    }

    /**
     * Opens the store page for this package with ACTION_VIEW; if no app can open it, an error
     * message is shown.
     */
    private void openPlayStore() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            startActivity(intent);

        } catch (android.content.ActivityNotFoundException anfe) {
            DialogUtils.showMessage(activity, getResources().getString(R.string.msg_error));
        }
    }

    @Override
    public void onBackPressed() {
        // The fade transition is applied after super.onBackPressed has started finishing the
        // activity.
        super.onBackPressed();

        try {
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the photo area a square of AppConfig.screenWidth pixels on each side.
     */
    private void resizeSquareLayout() {
        // The layout params are changed in place, so requestLayout is needed for the new square
        // size to take effect.
        LinearLayout llSquare = (LinearLayout) findViewById(R.id.llSquarePhoto);
        llSquare.getLayoutParams().height = AppConfig.screenWidth;
        llSquare.getLayoutParams().width = AppConfig.screenWidth;
        llSquare.requestLayout();
    }

    /**
     * A missing file leaves the image view unchanged. decodeFile loads the full-size bitmap, and a
     * decode error is only printed.
     */
    private void loadImageFromPath() {
        try {
            File imgFile = new File(this.filePath);

            if (imgFile.exists()) {

                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                ImageView myImage = (ImageView) findViewById(R.id.imgImage);
                myImage.setImageBitmap(myBitmap);
                myImage.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the image through setImageURI and makes the view visible; exceptions are only printed.
     */
    private void loadImageFromUri(Uri uri) {
        try {

            ImageView myImage = (ImageView) findViewById(R.id.imgImage);
            myImage.setImageURI(uri);
            myImage.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases whichever banner and native ad were last created, before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }


        super.onDestroy();
    }


    /**
     * The banner is paused and resumed along with the activity lifecycle.
     */
    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }

        super.onResume();
    }

    /**
     * Called after a fixed banner fails to load, or after an adaptive banner gets no fill. Once
     * bannerFailCount reaches the limit, it resets the counter and stops. Example with a limit of
     * 3: the first and second fixed-banner failures each retry; the third makes the count 3, which
     * resets it to 0 and makes no further request.
     */
    public void retryFixedBanner(FrameLayout bannerLayout) {
        try {
            if (networkChecker.isConnected()) {
                if (bannerFailCount >= Global.adConfig.getMaxFailCount()) {
                    bannerFailCount = 0;
                } else {
                    if (Global.adConfig.isBannerEnabled()) {
                        if (Global.adConfig.isAdsEnabled()) {
                            bannerAdUnitId = AppUtils.getAdUnitId(this.getResources().getString(R.string.admob_banner) + screenTag);

                            // An empty unit id hides the placeholder instead of making a request.
                            if (!AppUtils.isEmpty(bannerAdUnitId)) {
                                bannerLayout.setVisibility(View.VISIBLE);
                                createFixedBanner(bannerLayout);
                            } else {
                                bannerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries a native ad while nativeFailCount is below the limit. Each native failure adds one and
     * calls this method again. Example with a limit of 2: the first failure retries native; the
     * second resets the counter and loads an adaptive banner. If native ads are disabled, it goes
     * straight to the banner.
     */
    public void loadNativeOrBanner(FrameLayout bannerLayout) {
        try {
            if (networkChecker.isConnected()) {
                if (nativeFailCount >= Global.adConfig.getMaxFailCount()) {
                    nativeFailCount = 0;
                    loadAdaptiveBanner(bannerLayout);

                } else {
                    if (Global.adConfig.isNativeEnabled() && Global.adConfig.isAdsEnabled()) {
                        nativeAdUnitId = AppUtils.getAdUnitId(this.getResources().getString(R.string.admob_native) + screenTag);

                        if (!AppUtils.isEmpty(nativeAdUnitId)) {
                            bannerLayout.setVisibility(View.VISIBLE);
                            createNativeAd(bannerLayout);
                        } else {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    } else {

                        loadAdaptiveBanner(bannerLayout);
                    }
                }
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same gating as the fixed banner, without a counter check. The counting for adaptive
     * retries happens in createAdaptiveBanner's failure callback.
     */
    public void loadAdaptiveBanner(FrameLayout bannerLayout) {
        try {
            if (networkChecker.isConnected()) {

                if (Global.adConfig.isBannerEnabled()) {
                    if (Global.adConfig.isAdsEnabled()) {
                        bannerAdUnitId = AppUtils.getAdUnitId(this.getResources().getString(R.string.admob_banner) + screenTag);

                        if (!AppUtils.isEmpty(bannerAdUnitId)) {
                            bannerLayout.setVisibility(View.VISIBLE);
                            createAdaptiveBanner(bannerLayout);
                        } else {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The old view is removed and the old AdView destroyed before a new one replaces it, so the
     * field and the placeholder never hold more than one banner.
     */
    public void createFixedBanner(FrameLayout bannerLayout) {

        bannerLayout.removeAllViews();
        if (bannerAdView != null) bannerAdView.destroy();
        bannerAdView = new AdView(this);
        AdSize adSize = AdSize.BANNER;
        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdUnitId(bannerAdUnitId);
        bannerLayout.addView(bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // The failure is counted before the retry, so retryFixedBanner sees the new total
                // and can stop at the limit.
                bannerFailCount = bannerFailCount + 1;
                retryFixedBanner(bannerLayout);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }


        });


    }


    /**
     * Works like createFixedBanner, but sizes the ad to the screen width through
     * getAdaptiveBannerSize and handles failures differently.
     */
    public void createAdaptiveBanner(FrameLayout bannerLayout) {
        bannerLayout.removeAllViews();
        if (this.bannerAdView != null) this.bannerAdView.destroy();
        this.bannerAdView = new AdView(context);
        AdSize adSize = getAdaptiveBannerSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.setAdUnitId(bannerAdUnitId);
        bannerLayout.addView(bannerAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

                // A no-fill answer falls back to the smaller fixed banner. Any other error
                // requests an adaptive banner again, counted in bannerFailCount up to the limit.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {

                    retryFixedBanner(bannerLayout);
                } else if (++bannerFailCount < Global.adConfig.getMaxFailCount()) {
                    // The counter is raised before the comparison, so with a limit of 3 the first
                    // two errors retry and the third stops without resetting the counter.
                    loadAdaptiveBanner(bannerLayout);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }


        });
    }


    // Banner AS per screen size
    private AdSize getAdaptiveBannerSize() {
        AdSize adSize;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // The width is converted from pixels to dp, as the adaptive size call expects; for example
        // 1080 px at density 2.75 gives 392.7, which is cut to 392.
        int adWidth = (int) (adWidthPixels / density);
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        return adSize;
    }

    /**
     * Requests a native ad with sound-on video and the ad-choices icon at the top right. On load,
     * the ad is inflated into ad_unified, filled in, and replaces the placeholder's content. On
     * failure, loadNativeOrBanner decides between another native try and a banner.
     */
    private void createNativeAd(FrameLayout bannerLayout) {

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();


        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(context, nativeAdUnitId);

        AdLoader adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Only one native ad is kept in the field, so the previous one is destroyed before
                // it is replaced, and onDestroy later releases the current one.
                if (PhotoShareActivity.this.nativeAd != null) {
                    PhotoShareActivity.this.nativeAd.destroy();
                }

                PhotoShareActivity.this.nativeAd = nativeAd;
                NativeAdView adView = (NativeAdView)
                        getLayoutInflater().inflate(R.layout.ad_unified, null);

                populateNativeAdView(nativeAd, adView);
                bannerLayout.removeAllViews();
                bannerLayout.addView(adView);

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
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Counted before calling loadNativeOrBanner, which resets the counter and
                        // switches to a banner at the limit.
                        nativeFailCount = nativeFailCount + 1;
                        loadNativeOrBanner(bannerLayout);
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

        // Start loading of ADS.

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Deletes the row behind fileUri only when its display name also equals fileName. On Android Q
     * and later, an image this app cannot change throws RecoverableSecurityException. Its user
     * action is then launched so the user can allow the delete, and the answer comes back under
     * deleteRequestCode. Returns false while that answer is awaited.
     */
    private boolean deleteMediaStoreFile(String fileName) {
        try {
            ContentResolver contentResolver = context.getContentResolver();

            // The where clause deletes the row at fileUri only when its display name also matches.
            // The row count returned by delete is not checked, so a name that does not match still
            // returns true.
            String where = MediaStore.Images.Media.DISPLAY_NAME + "=?";
            String[] args = {fileName};
            contentResolver.delete(fileUri,where,args);

        } catch (SecurityException ex) {
            // Any other SecurityException, or a failure to launch the consent screen, falls
            // through and returns true.
            if (ex instanceof RecoverableSecurityException) {
                try {
                    startIntentSenderForResult(SecurityActionHelper.extractUserAction((RecoverableSecurityException) ex).getActionIntent().getIntentSender(), deleteRequestCode, null, 0, 0, 0, null);
                    return false;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Only a delete consent answered with RESULT_OK runs the stored retry. A cancelled consent
     * leaves retryDelete set and the dialog open, and the retry's new delete call now runs with
     * the user's permission.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == deleteRequestCode && resultCode == Activity.RESULT_OK && retryDelete != null) {
            retryDelete.run();
        }
    }

    /**
     * The share text names the app and links to its store page, built from the package name.
     */
    private String getShareText() {
        return "Made with #" + getResources().getString(R.string.app_name)
                + " android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
    }

}
