/*
 * Runs a photo-background editor screen: a square canvas holds a downloaded frame image, an
 * overlay image with adjustable opacity, and a StickerView for text and image stickers, with
 * horizontal pickers for frames and fonts below it. onCreate checks connectivity and either builds
 * the editor in initEditor or shows a retry screen; results from the sticker, confirm-leave and
 * text screens return through onActivityResult. Fonts are fetched from the Google Play Services
 * font provider using a lazily started background thread, and text stickers are built or restyled
 * in the font callbacks. Saving flattens the canvas to a JPEG and opens PhotoShareActivity through
 * launchWithAd, which can show a loaded interstitial first and resumes navigation in
 * proceedAfterAd. Much state is shared through static AppConfig fields: the chosen frame name and
 * URL, font index, text color and gradient shader.
 */
package com.fenveno.happybirthdayinstadp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.InputType;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.fenveno.happybirthdayinstadp.common.CenterZoomLayoutManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.xiaopo.flying.sticker.StickerView;

import stickers.RemoveIconEvent;
import stickers.FlipIconEvent;
import stickers.ImageSticker;
import stickers.StickerIcon;
import stickers.ZoomIconEvent;
import stickers.TextEntrySticker;

import app.storage.AppUtils;
import app.storage.FrameEntry;

import app.styles.AppConfig;

import app.cards.FontAdapter;
import app.cards.FrameAdapter;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import utils.DialogUtils;
import utils.NetworkChecker;

/**
 * Implements three listener interfaces: onItemSelected and onNothingSelected for an adapter view,
 * onFrameItemClick for FrameAdapter and onItemClick for FontAdapter; the two adapters are also
 * handed method references to the last two.
 */
public class PhotoBackgroundActivity extends Activity implements
        AdapterView.OnItemSelectedListener, FrameAdapter.FrameClickListener, FontAdapter.FontClickListener {
    /**
     * Last typeface delivered by the font provider; both font callbacks overwrite it, so it holds
     * the result of the most recent successful request.
     */
    public Typeface typeface;
    private StickerView stickerView;
    /**
     * Text sticker being edited; it is re-read from stickerView.getCurrentSticker() before each
     * color or font change rather than trusted from an earlier tap.
     */
    private TextEntrySticker currentTextSticker;
    /**
     * Most recently created text sticker, built in the loadSelectedFont callback and then added to
     * stickerView.
     */
    private TextEntrySticker textEntrySticker;
    Context appContext;
    Activity activityRef;
    AppUtils fileHelper = null;
    /**
     * Appended to the admob_banner and admob_inter resource strings to form the key passed to
     * AppUtils.getAdUnitId.
     */
    String logTag = "PhotoBackgroundActivity";
    /**
     * Read by initEditor, downloadFrame and onFrameItemClick, so it must be set in onCreate before
     * initEditor runs.
     */
    String cacheDir;
    /**
     * Frame list from Global.adRepository.getFrames; onFrameItemClick indexes into it with the
     * adapter position it receives.
     */
    ArrayList<FrameEntry> frameItems = null;
    private RecyclerView frameRecycler;
    private RecyclerView.Adapter frameAdapter;
    private RecyclerView fontRecycler;
    private RecyclerView.Adapter fontAdapter;
    /**
     * Handler on a background HandlerThread created on first use by getFontHandler and passed to
     * every font request; onDestroy quits its looper.
     */
    private Handler fontHandler = null;
    /**
     * False while there are unsaved edits; adding text, picking a sticker or choosing a frame
     * resets it, and a save sets it. onBackPressed asks for confirmation while it is false.
     */
    private boolean isSaved = false;
    /**
     * Current banner; each banner load destroys the previous one before creating a new one, and
     * the lifecycle methods forward resume, pause and destroy to it.
     */
    private AdView adView = null;
    /**
     * Loaded interstitial, or null before a load finishes, after a load fails, or after the last
     * ad was dismissed or failed to show. When it is null, showInterstitial navigates without an
     * ad.
     */
    private InterstitialAd interstitialAd = null;
    String bannerAdUnitId, interstitialAdUnitId;
    /**
     * Navigation deferred by launchWithAd until proceedAfterAd runs. pendingRequestCode above zero
     * means startActivityForResult; pendingFinish closes this screen after starting the intent.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0, selectedFrameIndex;
    /**
     * showDelay starts true and is set by prepareInterstitial to whether an interstitial ad unit
     * id was found; when it is false, launchWithAd navigates without the one-second wait.
     */
    Boolean pendingFinish = false, showDelay = true;
    /**
     * Counts banner load failures across both the adaptive and the fixed-size paths and is
     * compared against Global.adConfig.getMaxFailCount().
     */
    int bannerRetryCount = 0;
    /**
     * JPEG written by saveBitmap on devices below API 29; onFrameItemClick sets it back to null.
     */
    File tempFile;
    FrameLayout cameraPreview;
    ViewGroup galleryLayout;
    LinearLayout fontStyleLayout;
    NetworkChecker networkChecker;
    ImageView framesImage, overlayImage;
    SeekBar overlaySeekBar;
    /**
     * Font family names from R.array.family_names; AppConfig.defaultMode, FontAdapter positions
     * and onItemSelected positions all index into it.
     */
    String[] familyNames;
    /**
     * fontFamilyName is the family that loadSelectedFont requests; overlayText is the text for the
     * next text sticker and also prefills the add-text dialog.
     */
    String fontFamilyName, overlayText;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            appContext = this;
            activityRef = this;
            isSaved = false;
            analytics = FirebaseAnalytics.getInstance(this);
            fileHelper = new AppUtils();
            networkChecker = new NetworkChecker(this);
            // Frames are cached by name in a dot-prefixed folder named after the package id inside
            // Global.hiddenPathW.
            cacheDir = Global.hiddenPathW + "/." + AppConfig.packageId;
            // With no connection the editor is not built; the retry screen calls initEditor later,
            // once a connection is present.
            if (networkChecker.isConnected()) {
                initEditor();
            } else {
                showNoInternet();
            }
        } catch (Exception ex) {
            // Setup failures are printed and sent to Crashlytics instead of crashing the activity.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Shows a retry layout. Refresh builds the editor only when the connection is back, so a tap
     * while offline does nothing. Back goes through onBackPressed, and because isSaved is false
     * the leave confirmation still appears.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        View btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isConnected()) {
                    initEditor();
                }
            }
        });
        View llBack = findViewById(R.id.llBack);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Replaces the content view with the editor and wires every control. It can run from onCreate
     * or from the retry button, and it rebuilds all views and listeners each time. Any exception
     * is reported to Crashlytics without being rethrown, so controls after the failing step stay
     * unwired.
     */
    private void initEditor() {
        try {
            setContentView(R.layout.activity_edit_bg);
            AppUtils.initialize();
            // Frames are requested with the arguments 1 and the package id; the list goes to
            // FrameAdapter below and is read again in onFrameItemClick.
            frameItems = Global.adRepository.getFrames(1, AppConfig.packageId);
            RelativeLayout galleryImageLayout =  findViewById(R.id.galleryImageLayout);
            // Width and height are both set to screenWidth, so the saved bitmap of this same
            // layout is square, for example 1080 by 1080 on a screen 1080 pixels wide.
            galleryImageLayout.getLayoutParams().height = AppConfig.screenWidth;
            galleryImageLayout.getLayoutParams().width = AppConfig.screenWidth;
            galleryImageLayout.requestLayout();
            LinearLayout llAds =  findViewById(R.id.llAds);
            // Ads are set up only when an ad config is present. Otherwise the banner row is
            // hidden, no interstitial is prepared, and the save paths skip launchWithAd because
            // they check the same config.
            if (Global.adConfig != null) {
                showBanner(llAds);
                prepareInterstitial();
            } else {
                LinearLayout llShowBanner =  findViewById(R.id.llShowBanner);
                llShowBanner.setVisibility(View.GONE);
            }
            stickerView =  findViewById(R.id.sticker_view_new);
            // Three corner icons are registered, tied to RemoveIconEvent, ZoomIconEvent and
            // FlipIconEvent; the integer given with each drawable is passed to StickerIcon
            // unchanged.
            StickerIcon deleteIcon = new StickerIcon(
                    ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                    0);
            deleteIcon.setIconEvent(new RemoveIconEvent());
            StickerIcon resizeIcon = new StickerIcon(
                    ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                    3);
            resizeIcon.setIconEvent(new ZoomIconEvent());
            StickerIcon flipIcon = new StickerIcon(
                    ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                    1);
            flipIcon.setIconEvent(new FlipIconEvent());
            stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.setLocked(false);
            stickerView.setConstrained(true);
            // Returning false lets StickerView still handle the touch after setLocked(false) is applied.
            stickerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stickerView.setLocked(false);
                    return false;
                }
            });
            // Opens the sticker-pack picker with request code 8; onActivityResult turns the
            // returned image path into an ImageSticker.
            View btnShowEmoji =  findViewById(R.id.emoji_smily);
            btnShowEmoji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                       isSaved = false;
                        Intent intent = new Intent(getApplicationContext(), SelectStickerPackActivity.class);
                        startActivityForResult(intent, 8);
                        overridePendingTransition(
                                android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            galleryLayout = findViewById(R.id.galleryImageLayout);
            cameraPreview =  findViewById(R.id.camera_preview1);
            framesImage =  findViewById(R.id.imgFrames);
            overlayImage =  findViewById(R.id.imgOverlay);
            fontStyleLayout =  findViewById(R.id.llFontStyle);
            overlaySeekBar =  findViewById(R.id.seekOverlay);
            fontStyleLayout.setVisibility(View.GONE);
            overlaySeekBar.setVisibility(View.GONE);
            overlaySeekBar.setProgress(0);
            overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Opacity is progress divided by 10, with a floor of 0.1. For example,
                    // progress 0 or 1 gives 0.1, progress 5 gives 0.5 and progress 10 gives 1.0.
                    float opacity = 0.1f;
                    if (progress > 1) {
                        opacity = (float) (progress / 10.0);
                    }
                    try {
                        overlayImage.setAlpha(opacity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // A frame chosen before this screen opened is shown at once, either from the cache or
            // by download; with no frame name, the frame image keeps its layout content.
            if (AppConfig.frameName != null) {
                File frameFile = new File(cacheDir, AppConfig.frameName);
                // A cached frame is reused only if it is at least 1 KB. frameFile.length() / 1024 is
                // integer division, so a 1023-byte file counts as 0 and is downloaded again.
                if (!frameFile.exists()) {
                    downloadFrame(framesImage);
                } else {
                    int fileSize = (int) (frameFile.length() / 1024);
                    if (fileSize == 0) {
                        downloadFrame(framesImage);
                    } else {
                        // Built the same way as frameFile's path, so the cache check and the load
                        // refer to the same file.
                        String displayImgPath = cacheDir + "/" + AppConfig.frameName;
                        AppUtils.loadImage(appContext, AppUtils.placeholder, framesImage, displayImgPath);
                    }
                }
            }

            frameRecycler = findViewById(R.id.rvFrame);
            frameRecycler.setHasFixedSize(true);
            frameRecycler.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager frameLayoutManager = new CenterZoomLayoutManager(getApplicationContext());
            frameLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            frameRecycler.setLayoutManager(frameLayoutManager);
            // Each cell is about a third of the screen wide: for example, 1080 / 3.2 = 337.5,
            // which the cast truncates to 337 pixels.
            int rowSize = (int) (AppConfig.screenWidth / 3.2);
            frameAdapter = new FrameAdapter(frameItems, this,
                    rowSize, 1, this::onFrameItemClick);
            frameRecycler.setAdapter(frameAdapter);

            familyNames =  getResources().getStringArray(R.array.family_names);
            fontRecycler =  findViewById(R.id.rvFont);
            fontRecycler.setHasFixedSize(true);
            fontRecycler.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager fontLayoutManager = new CenterZoomLayoutManager(getApplicationContext());
            fontLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            fontRecycler.setLayoutManager(fontLayoutManager);
            int rowWidthVal = (int) (AppConfig.screenWidth / 3.2);
            fontAdapter = new FontAdapter(familyNames, appContext, rowWidthVal, 0, this::onItemClick);
            fontRecycler.setAdapter(fontAdapter);
            // Scrolls the font list to the stored font index so the last used font is in view when
            // the screen opens.
            fontRecycler.scrollToPosition(AppConfig.defaultMode);

            View showAddText =  findViewById(R.id.btnTextAdd);
            // Adding text always goes through showTextDialog, which creates a new sticker through
            // loadSelectedFont rather than editing the selected one.
            showAddText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSaved = false;
                    showTextDialog();
                }
            });

            View btnTextColor = findViewById(R.id.btnTextColor);
            btnTextColor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The color button acts only when a text sticker is selected; with an image
                    // sticker or no selection, it shows msg_select_text instead.
                    if (stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                        currentTextSticker = (TextEntrySticker) stickerView.getCurrentSticker();
                        showColorPicker();
                    } else {
                        DialogUtils.showMessage(activityRef, getResources().getString(R.string.msg_select_text));
                    }
                }
            });

            View actionBG =  findViewById(R.id.actionBG);
            actionBG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Toggles between the opacity slider and the frame list, so after each tap
                        // exactly one of them is visible; the font row is left as it was.
                        if (overlaySeekBar.getVisibility() == View.VISIBLE) {
                            frameRecycler.setVisibility(View.VISIBLE);
                            overlaySeekBar.setVisibility(View.GONE);
                        } else {
                            overlaySeekBar.setVisibility(View.VISIBLE);
                            frameRecycler.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            View actionFontStyle = findViewById(R.id.btnFontStyle);
            actionFontStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the font row and hides the frame list and the slider. In this class,
                    // only hideEditors, run during a save, sets the font row back to GONE.
                    if (stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                        currentTextSticker = (TextEntrySticker) stickerView.getCurrentSticker();
                        if (fontStyleLayout != null) {
                            fontStyleLayout.setVisibility(View.VISIBLE);
                        }
                        if (frameRecycler != null) {
                            frameRecycler.setVisibility(View.GONE);
                        }
                        if (overlaySeekBar != null) {
                            overlaySeekBar.setVisibility(View.GONE);
                        }
                    } else {
                        DialogUtils.showMessage(activityRef, getResources().getString(R.string.msg_select_text));
                    }
                }
            });

            View actionSave =  findViewById(R.id.save);
            actionSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Saving needs a connection; offline, only the no_internet message is
                        // shown and nothing is written.
                        if (networkChecker.isConnected()) {
                            saveImage();
                        } else {
                            DialogUtils.showMessage(activityRef,
                                    getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
           FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        // adView is null when no banner was created, e.g. with no ad config or an empty ad unit id.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // quitSafely lets messages already due on the font thread run before its looper stops.
        if (fontHandler != null) fontHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Unsaved work opens ConfirmLeaveBeforeSave with request code 5, and its result code
        // decides in onActivityResult whether to save or close. After a save, back leaves normally
        // with a fade.
        if (!isSaved) {
            Intent intent = new Intent(this, ConfirmLeaveBeforeSave.class);
            startActivityForResult(intent, 5);
            try {
                overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            super.onBackPressed();
            try {
                overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the remote frame and caches it. The value in AppConfig.frameUrl goes through
     * Global.cipher.decrypt, trim and AppUtils.buildUrl, and is loaded straight into the view.
     * AppUtils.downloadFile then stores it under cacheDir with the frame name, so later selections
     * of that frame can use the cache.
     */
    private void downloadFrame(ImageView displayImageView) {
        try {
            if (AppConfig.frameName != null) {
                String encryptedUrl = AppConfig.frameUrl;
                String displayImgPath = AppUtils.buildUrl(new String(Global.cipher.decrypt(encryptedUrl)).
                        trim());
                AppUtils.loadImage(appContext, AppUtils.placeholder, displayImageView,
                        displayImgPath);
                File frameFile = new File(cacheDir + "/" + AppConfig.frameName);
                AppUtils.downloadFile(appContext, frameFile, displayImgPath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns text, a font index and a color; they are stored, and a new text
        // sticker is built with them.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                overlayText = data.getStringExtra("text");
                // The assignment inside the index both stores the font index in
                // AppConfig.defaultMode and selects the family at that index. If the index is out
                // of range, defaultMode is already updated before the access throws and the catch
                // below swallows it.
                fontFamilyName = familyNames[AppConfig.defaultMode =
                        data.getExtras().getInt("textTypeface")];
                AppConfig.accentColor = data.getExtras().getInt("textColor");
                loadSelectedFont();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Result of the leave confirmation: code "11" saves if online and "12" closes the editor;
        // any other code leaves the screen open.
        if (requestCode == 5 &&
                resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("code");
            if (code.equals("11")) {
                try {
                    if (networkChecker.isConnected()) {
                        saveImage();
                    } else {
                        DialogUtils.showMessage(activityRef,
                                getResources().getString(R.string.no_internet));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (code.equals("12")) {
                finish();
            }
        }
        if (requestCode == 8 &&
                resultCode == Activity.RESULT_OK) {
            try {
                String fileNamePath = data.getStringExtra("imgPath");
                if (fileNamePath != null) {
                    // The chosen sticker file becomes a Drawable; a missing imgPath extra adds
                    // nothing.
                    ImageSticker sticker = new ImageSticker(Drawable.createFromPath(fileNamePath));
                    stickerView.addSticker(sticker);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs a selected_bg analytics event with prefixed frame name, frame id and package title,
     * then runs hideEditors, which hides the pickers and locks the sticker view. It then captures
     * galleryLayout as a bitmap and saves it by the route that suits the API level.
     */
    private void saveImage() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("frm_name", "N_" + AppConfig.frameName);
            bundle.putString("frm_id", "I_" + AppConfig.frameId);
            bundle.putString("pkg_title", "PT " + AppConfig.packageTitle);
            bundle.putString("type", "BG");
            analytics.logEvent("selected_bg", bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        hideEditors();
        // The name is the current local time in yyyyMMdd_HHmmss form followed by _FFS.jpg;
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        String finalImagePath = simpleDateFormat.format(new Date()) + "_FFS" + ".jpg";
        Bitmap bitmap = DialogUtils.getBitmapFromView(galleryLayout);
        // API 29 and up go through AppUtils.saveToGallery and pass only the bare file name as
        // "filename" with "choice". Older versions write the file directly and pass the full
        // path as "filename" with "choice".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppUtils.saveToGallery(appContext, activityRef, bitmap, finalImagePath);
            Intent intentEdit = new Intent(getApplicationContext(), PhotoShareActivity.class);
            intentEdit.putExtra("filename", finalImagePath);
            intentEdit.putExtra("choice", 1);
            // isSaved is set before launchWithAd because navigation may wait for the interstitial;
            // on either branch, a later back press no longer asks for confirmation.
            if (networkChecker.isConnected() && Global.adConfig != null) {
                isSaved = true;
                launchWithAd(intentEdit, 0, false);
            } else {
                startActivity(intentEdit);
                isSaved = true;
            }
        } else {
            saveBitmap(bitmap, finalImagePath);
        }
    }

    /**
     * Keeps the target intent in the pending fields so proceedAfterAd can run it after the
     * interstitial closes or fails. Global.adConfig is dereferenced here, so callers check it is
     * non-null first. When showDelay is false, e.g. with an empty ad unit id, navigation happens at
     * once.
     */
    public void launchWithAd(Intent intent, int requestCode,
                             boolean finishAfter) {
        try {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = finishAfter;
            // Each branch ends in proceedAfterAd: directly when offline, when ads or interstitials
            // are disabled, or when showDelay is false; otherwise after the one-second dialog and
            // the interstitial.
            if (networkChecker.isConnected()) {
                if (Global.adConfig.isAdsEnabled() && Global.adConfig.isInterstitialEnabled()) {
                    if (showDelay) {
                        new InterstitialDelayTask().execute();
                    } else {
                        proceedAfterAd();
                    }
                } else {
                    proceedAfterAd();
                }
            } else {
                proceedAfterAd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the deferred navigation and clears pendingIntent, so a repeated call does not start it
     * twice. A positive request code starts for a result and keeps this screen. pendingFinish
     * starts the intent and then closes. Otherwise it starts the intent and preloads another
     * interstitial, since the last one has been used. With no intent, a pending finish still
     * closes the screen.
     */
    public void proceedAfterAd() {
        if (pendingIntent != null) {
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
            } else if (pendingFinish) {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                finish();
            } else {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                prepareInterstitial();
            }
        } else if (pendingFinish) {
            finish();
        }
    }

    /**
     * Shows a non-cancelable msg_ads progress dialog before the task starts and waits one second
     * off the main thread. On the main thread it then dismisses the dialog and calls
     * showInterstitial.
     */
    private class InterstitialDelayTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created with the activity context when the task object is built, so each launchWithAd
         * delay gets its own dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(appContext);

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Path for API levels below 29. Writes the bitmap as a quality-100 JPEG into the app_path
     * folder under external storage, asks the media scanner to index it in two ways, then opens
     * PhotoShareActivity with the full path. Any failure is printed and reported to Crashlytics,
     * and then no navigation happens.
     */
    private void saveBitmap(Bitmap finalBitmap, String fileNameToSave) {
        try {
            String filePath = Environment.getExternalStorageDirectory() +
                    "/" + getResources().
                    getString(R.string.app_path) + "/" + fileNameToSave;
            // The whole JPEG is encoded in memory first and then written to the file in one call.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            tempFile = new File(filePath);
            // Both the MediaScannerConnection scan and the ACTION_MEDIA_SCANNER_SCAN_FILE
            // broadcast below follow the closed write.
            tempFile.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                fos.write(bytes.toByteArray());
            }
            scanMediaFile(tempFile);
            Intent mediaScanIntent;
            mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(tempFile);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            Intent intentEdit = new Intent(getApplicationContext(), PhotoShareActivity.class);
            intentEdit.putExtra("filename", filePath);
            intentEdit.putExtra("choice", 1);
            if (networkChecker.isConnected() && Global.adConfig != null) {
                isSaved = true;
                launchWithAd(intentEdit, 0, false);
            } else {
                startActivity(intentEdit);
                isSaved = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Requests a scan of this single file with no MIME type, which the scanner then infers from
     * the extension; the completion callback ignores the result.
     */
    private void scanMediaFile(File photo) {
        final String[] all_path = {photo.toString()};
        MediaScannerConnection.scanFile(this,
                all_path, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Applies the chosen font and stores its index only when a text sticker is selected;
            // with any other selection, the call does nothing.
            if (position >= 0 && stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                AppConfig.defaultMode = position;
                applyFontFamily(familyNames[position]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a new text sticker once the font arrives, so callers set fontFamilyName and overlayText
     * first. The query from FontQueryBuilder is sent to the Google Play Services font provider and
     * checked against the bundled certificate array. On success, a centered TextEntrySticker with
     * overlayText and the new typeface is sized and added. On failure, request_failed is shown
     * with the reason code and no sticker is added.
     */
    private void loadSelectedFont() {
        String query = new FontQueryBuilder(fontFamilyName).build();
        FontRequest request = new FontRequest("com.google.android.gms.fonts",
                "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
        FontsContractCompat.FontRequestCallback fontCallback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                DialogUtils.showMessage(activityRef,
                        getString(R.string.request_failed, reason));
            }

            @Override
            public void onTypefaceRetrieved(Typeface font) {
                typeface = font;
                textEntrySticker = new TextEntrySticker(
                        PhotoBackgroundActivity.this);
                textEntrySticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.sticker_transparent_background));
                textEntrySticker.setText(overlayText);
                textEntrySticker.setTypeface(typeface);
                textEntrySticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                // A stored gradient shader takes priority over the plain color; choosing a color
                // on a selected text sticker clears the shader, so text added after that uses
                // accentColor.
                if (AppConfig.gradientShader != null) {
                    textEntrySticker.setShader(AppConfig.gradientShader);
                } else {
                    textEntrySticker.setTextColor(AppConfig.accentColor);
                }
                textEntrySticker.resizeText();
                stickerView.addSticker(textEntrySticker);
            }
        };
        FontsContractCompat.requestFont(this, request, fontCallback, getFontHandler());
    }

    /**
     * Restyles the existing selection instead of creating a sticker. The selection is read when
     * the typeface arrives, so if the user picked another sticker in the meantime, that one gets
     * the font; a non-text selection is left as it is.
     */
    private void applyFontFamily(String fontName) {
        String query = new FontQueryBuilder(fontName).build();
        FontRequest request = new FontRequest("com.google.android.gms.fonts",
                "com.google.android.gms", query, R.array.com_google_android_gms_fonts_certs);
        FontsContractCompat.FontRequestCallback fontCallback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                DialogUtils.showMessage(activityRef,
                        getString(R.string.request_failed, reason));
            }

            @Override
            public void onTypefaceRetrieved(Typeface font) {
                typeface = font;
                if (stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                    currentTextSticker = (TextEntrySticker) stickerView.getCurrentSticker();
                    currentTextSticker.setTypeface(typeface);
                    stickerView.replace(currentTextSticker);
                    stickerView.invalidate();
                }
            }
        };
        FontsContractCompat.requestFont(this, request, fontCallback, getFontHandler());
    }

    /**
     * Starts the "fonts" HandlerThread on the first call and returns the same handler afterwards,
     * so both font request methods share one thread until onDestroy quits it.
     */
    private Handler getFontHandler() {
        if (fontHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            fontHandler = new Handler(handlerThread.getLooper());
        }
        return fontHandler;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onFrameItemClick(int position) {
        // The position comes from FrameAdapter and must be within frameItems; a null entry is
        // ignored.
        FrameEntry frameItem = frameItems.get(position);
        if (frameItem != null) {
            AppConfig.frameName = frameItem.getFileName();
            AppConfig.frameUrl = frameItem.getUrl();
            isSaved = false;
            try {
                selectedFrameIndex = position;
                // Uses the same cache rule as initEditor: a cached file of at least 1 KB is loaded
                // from disk. For example, a 512-byte file gives 512 / 1024 = 0 and triggers
                // downloadFrame.
                File frameFile = new File(cacheDir + "/" + AppConfig.frameName);
                if (!frameFile.exists()) {
                    downloadFrame(framesImage);
                } else {
                    int fileSize = (int) (frameFile.length() / 1024);
                    if (fileSize == 0) {
                        downloadFrame(framesImage);
                    } else {
                        String displayImgPath = cacheDir + "/" + AppConfig.frameName;
                        AppUtils.loadImage(appContext, AppUtils.placeholder, framesImage, displayImgPath);
                    }
                }
                tempFile = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The ad unit id is looked up with AppUtils.getAdUnitId from the admob_banner resource joined
     * with logTag. An empty id hides the banner row and loads nothing.
     */
    public void showBanner(LinearLayout llAdsView) {
        try {
            // Offline, or with banners or ads disabled, nothing is loaded and the banner row keeps
            // the visibility it already has.
            if (networkChecker.isConnected() && Global.adConfig.isBannerEnabled() &&
                    Global.adConfig.isAdsEnabled()) {
                String adsId = getResources().
                        getString(R.string.admob_banner) + logTag;
                bannerAdUnitId = AppUtils.getAdUnitId(adsId);
                if (!AppUtils.isEmpty(bannerAdUnitId)) {
                    LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                    llShowBanner.setVisibility(View.VISIBLE);
                    // A found id starts with the adaptive size, and its failure listener decides
                    // whether to retry the adaptive banner or fall back to the fixed size.
                    loadAdaptiveBanner(llAdsView);
                } else {
                    LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                    llShowBanner.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Falls back to a standard banner; the retry counter is reset once it reaches the configured limit.
     */
    public void retryBanner(LinearLayout llAdsView) {
        try {
            if (networkChecker.isConnected()) {
                if (bannerRetryCount >= Global.adConfig.getMaxFailCount()) {
                    bannerRetryCount = 0;
                } else if (Global.adConfig.isBannerEnabled() &&
                        Global.adConfig.isAdsEnabled()) {
                    String adsId = getResources().
                            getString(R.string.admob_banner) + logTag;
                    bannerAdUnitId = AppUtils.getAdUnitId(adsId);
                    if (!AppUtils.isEmpty(bannerAdUnitId)) {
                        LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                        llShowBanner.setVisibility(View.VISIBLE);
                        loadBannerAd(llAdsView);
                    } else {
                        LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                        llShowBanner.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void loadBannerAd(LinearLayout llAdsView) {
        // Clearing the container and destroying the old AdView first keeps a single banner in the
        // row and in adView.
        llAdsView.removeAllViews();
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerAdUnitId);
        llAdsView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Worked example with getMaxFailCount() of 3: each failure increments the count and
                // calls retryBanner. Failures one and two load another banner. After the third
                // failure the count is 3, so retryBanner resets it to 0 and the chain stops
                // without loading.
                if (Global.adConfig != null &&
                        bannerRetryCount > Global.adConfig.getMaxFailCount()) {
                    return;
                }
                bannerRetryCount++;
                retryBanner(llAdsView);
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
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
     * Show a banner ad in the banner container.
     */
    public void loadAdaptiveBanner(LinearLayout llAdsView) {
        llAdsView.removeAllViews();
        if (adView != null) adView.destroy();
        adView = new AdView(appContext);
        AdSize adSize = getBannerAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(bannerAdUnitId);
        llAdsView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // A no-fill error switches to the fixed-size banner path, which counts attempts in
                // bannerRetryCount. Any other error is counted there too and rebuilds the adaptive
                // banner through showBanner while the count stays under the limit.
                if (error.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    retryBanner(llAdsView);
                } else if (++bannerRetryCount < Global.adConfig.getMaxFailCount()) {
                    showBanner(llAdsView);
                }
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }


            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive size: for example, 1080 px at density 2.75 gives
        // 392.7, which becomes 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Return the banner ad size.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(appContext, adWidth);
    }

    /**
     * Loads asynchronously; until onAdLoaded stores the ad, showInterstitial sees null and
     * navigates without one. Dismissal or a show failure clears the ad and resumes the deferred
     * navigation, and that navigation's plain branch loads a new ad through prepareInterstitial.
     */
    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                interstitialAd = null;
                                proceedAfterAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                interstitialAd = null;
                                proceedAfterAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

    public void showInterstitial() {
        // Runs after the delay and reads Global.adConfig. A shown ad leaves navigation to its
        // full-screen callbacks; every other path navigates at once.
        if (Global.adConfig.isInterstitialEnabled() &&
                Global.adConfig.isAdsEnabled()) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                proceedAfterAd();
            }
        } else {
            proceedAfterAd();
        }
    }

    /**
     * With an empty ad unit id, nothing is loaded and showDelay is false, so launchWithAd skips both
     * the wait and the ad.
     */
    public void prepareInterstitial() {
        // With interstitials or ads disabled, showDelay keeps its current value and nothing is
        // loaded; launchWithAd checks the same flags and then skips the ad.
        if (Global.adConfig.isInterstitialEnabled() &&
                Global.adConfig.isAdsEnabled()) {
            String adsId = getResources().
                    getString(R.string.admob_inter) + logTag;
            interstitialAdUnitId = AppUtils.getAdUnitId(adsId);
            if (!AppUtils.isEmpty(interstitialAdUnitId)) {
                showDelay = true;
                loadInterstitial();
            } else {
                showDelay = false;
            }
        }
    }

    /**
     * Opens a circular color wheel with a lightness slider, starting at AppConfig.accentColor.
     * Only OK applies a change: it stores the color and, if a text sticker is selected, sets that
     * sticker's color and clears the shared gradient shader. Live selection and Cancel change
     * nothing.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder
                .with(this, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.title_font_color))
                .initialColor(AppConfig.accentColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .lightnessSliderOnly()
                .density(4)
                .setOnColorSelectedListener(new OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton(getResources().getString(R.string.action_ok), new
                        ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor,
                                                Integer[] allColors) {
                                try {
                                    AppConfig.accentColor = selectedColor;
                                    if (stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                                        currentTextSticker = (TextEntrySticker) stickerView.getCurrentSticker();
                                        currentTextSticker.setTextColor(selectedColor);
                                        AppConfig.gradientShader = null;
                                        currentTextSticker.setShader(AppConfig.gradientShader);
                                        stickerView.replace(currentTextSticker);
                                        stickerView.invalidate();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.action_cancel), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                .build()
                .show();
    }

    /**
     * Asks for one line of text, prefilled with the previous overlayText. OK stores the input,
     * uses the family at AppConfig.defaultMode and calls loadSelectedFont to add a new text
     * sticker; Cancel closes the dialog without changes.
     */
    private void showTextDialog() {
        try {
            final EditText input;
            AlertDialog.Builder builder = new
                    AlertDialog.Builder(appContext,
                    R.style.AlertDialogTheme)
                    .setTitle(getResources().getString(R.string.title_add_text))
                    .setCancelable(true);
            input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(overlayText);
            builder.setView(input);
            builder.setPositiveButton(getResources().getString(R.string.action_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                overlayText = input.getText().toString();
                                // Blank input becomes the enter_text string; for example, three
                                // spaces trim to an empty string and are replaced.
                                if (overlayText.trim().equalsIgnoreCase("")) {
                                    overlayText = getResources().getString(R.string.enter_text);
                                }
                                fontFamilyName = familyNames[AppConfig.defaultMode];
                                loadSelectedFont();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.action_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the three picker areas and locks the sticker view for the capture; the sticker view's
     * touch listener unlocks it again on the next touch.
     */
    private void hideEditors() {
        if (frameRecycler != null) {
            frameRecycler.setVisibility(View.GONE);
        }
        if (fontStyleLayout != null) {
            fontStyleLayout.setVisibility(View.GONE);
        }
        if (overlaySeekBar != null) {
            overlaySeekBar.setVisibility(View.GONE);
        }
        if (stickerView != null) {
            stickerView.setLocked(true);
        }
    }

    @Override
    public void onItemClick(int position) {
        // Unlike onItemSelected, this does not check the selection before calling;
        // applyFontFamily's callback checks for a text sticker before changing anything, while the
        // index is stored either way.
        AppConfig.defaultMode = position;
        applyFontFamily(familyNames[position]);
    }
}
