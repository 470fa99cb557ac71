package com.fenveno.happybirthdayinstadp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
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

import androidx.appcompat.app.AlertDialog;

import stickers.FlipIconEvent;
import stickers.ImageSticker;
import stickers.RemoveIconEvent;
import stickers.StickerIcon;
import stickers.TextEntrySticker;
import stickers.ZoomIconEvent;

import app.storage.AdConfig;
import app.storage.AppUtils;
import app.storage.FrameEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import app.styles.AppConfig;
import app.styles.RotatableImageView;

import app.cards.ColorFrameAdapter;
import app.cards.FontAdapter;
import app.cards.FrameAdapter;

import utils.DialogUtils;
import utils.NetworkChecker;

public class PhotoFramesActivity
        extends Activity
        implements AdapterView.OnItemSelectedListener,
        FrameAdapter.FrameClickListener,
        FontAdapter.FontClickListener,
        ColorFrameAdapter.OnFrameClickListener {
    /**
     * Set by decodeBitmapFile to the size of the decoded, rotated thumbnail; static, so the values
     * outlive this instance and are shared by every instance.
     */
    public static int imageWidth;
    public static int imageHeight;
    /**
     * The EXIF rotation matrix that decodeBitmapFile last used; it stays the identity matrix when
     * the file had no 90, 180 or 270 degree orientation.
     */
    public static Matrix imageMatrix;
    /* Fields */
    private static TextEntrySticker selectedTextSticker;
    /**
     * These lists and adapters are static, so each new instance of the screen overwrites them in
     * initViews; hideEditControls reads frameList through the class name.
     */
    private static RecyclerView frameList;
    private static RecyclerView effectList;
    private static RecyclerView fontList;
    private static RecyclerView.Adapter frameAdapter;
    private static RecyclerView.Adapter effectAdapter;
    private static RecyclerView.Adapter fontAdapter;
    /* Member */
    String text, fontName;
    /**
     * Loaded from R.array.family_names; AppConfig.defaultMode indexes into it, both when a font is
     * tapped and when a new text sticker picks its family.
     */
    String[] fontFamilies;
    NetworkChecker networkChecker;
    Context context;
    Activity activity;
    /**
     * Folder where downloaded frame images are cached by file name; initViews and onFrameItemClick
     * check it before going to the network.
     */
    String cacheDir;
    /**
     * Set to the tapped frame position in onFrameItemClick.
     */
    int selectedIndex;

    // sticker/icon
    private StickerView stickerView;
    // for text
    private TextEntrySticker newTextSticker;
    // for firebase
    private FirebaseAnalytics analytics;
    /**
     * The last typeface delivered by a font request; createTextSticker and loadFont both overwrite
     * it before using it.
     */
    public Typeface typeface;
    /**
     * Holds the "pic" extra from the launching intent: a file path, or, on Android Q and later
     * with index 1, a content URI string.
     */
    String frameFileName;
    /**
     * photoBitmap is the decoded photo, which the flip replaces; originalBitmap is the last
     * filtered result; thumbnailBitmap feeds the effect previews in ColorFrameAdapter.
     */
    Bitmap photoBitmap, originalBitmap, thumbnailBitmap;
    /**
     * Path of the JPEG written by saveBitmapToFile; frame and effect changes reset it to null.
     */
    File savedFile;
    ImageView frameImageView;
    LinearLayout bottomBar;
    LinearLayout textOptionsLayout;
    LinearLayout fontStyleLayout;
    FrameLayout cameraPreview;
    View editView;
    ViewGroup galleryImageLayout;
    AppUtils frameHelper = null;
    String logTag = "PhotoFramesActivity";
    ArrayList<FrameEntry> frameItems = null;
    /**
     * Created lazily by getFontHandler on its own HandlerThread and shared by every font request;
     * onDestroy quits its looper.
     */
    private Handler handler = null;
    /**
     * Drives onBackPressed: false sends the user to the leave confirmation, true lets back close
     * the screen. Each edit sets it to false and each save path sets it to true.
     */
    private boolean isSaved = false;
    private AdView adView = null;
    private InterstitialAd interstitialAd = null;
    /**
     * Navigation deferred until an interstitial is dismissed or skipped; startWithInterstitial
     * fills these three and proceedAfterAd consumes and clears them.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    /**
     * Turned off by initAds when no interstitial unit id is found, so startWithInterstitial skips
     * the loading dialog and moves on at once.
     */
    Boolean showInterstitial = true;
    String bannerAdUnitId, interstitialAdUnitId;
    /**
     * Counts failed banner retries and goes back to 0 when the fixed-size path reaches the limit.
     */
    int bannerRetryCount = 0;

    /**
     * Without a connection only the offline screen is built, and its refresh button builds the
     * editor once the connection is back. cacheDir is a dot-prefixed folder named after the
     * package id under Global.hiddenPathF.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            isSaved = false;
            context = this;
            activity = this;
            frameHelper = new AppUtils();
            // The dot prefix on the folder name marks it as hidden on common file systems.
            cacheDir = Global.hiddenPathF + "/." + AppConfig.packageId;
            networkChecker = new NetworkChecker(this);
            analytics = FirebaseAnalytics.getInstance(context);
            // Every exception during setup is caught here and reported to Crashlytics, so a
            // failure leaves a partly built screen instead of crashing.
            if (networkChecker.isConnected()) {
                initViews();
            } else {
                showNoInternetLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Converts the screen width from pixels to density-independent units, because the adaptive
     * banner API expects dp. For example, 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getBannerAdSize() {
        // Determine the screen width (less decorations) to use for the
        // ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates, so a fractional dp width is rounded down rather than up, and the
        // banner never comes out wider than the screen.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive banner for orientation and width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Lazily starts a single background thread named "fonts" and reuses it for every later
     * request, so repeated font taps do not create new threads.
     */
    private Handler getFontHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    /**
     * Fetches the frame named in AppConfig: AppConfig.frameUrl is passed through
     * Global.cipher.decrypt, trimmed, and turned into a full URL with AppUtils.buildUrl. The image
     * is shown in ivImage and also downloaded into cacheDir under frameName, so later visits can
     * read it from disk. Nothing happens when no frame name is set, and errors are only printed.
     */
    private void loadFrameIntoView(ImageView ivImage) {
        try {
            if (AppConfig.frameName != null) {
                String frameUrl = new String(Global.cipher.decrypt(AppConfig.frameUrl)).trim();
                String imageUrl = AppUtils.buildUrl(frameUrl);
                //load frame image into imageview
                AppUtils.loadImage(context, AppUtils.placeholder, ivImage, imageUrl);
                //save frame image into cache file
                File file = new File(cacheDir + "/" + AppConfig.frameName);
                // The download targets the same path that initViews and onFrameItemClick test,
                // which lets the next selection of this frame skip the network.
                AppUtils.downloadFile(context, file, imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole editor: layout, ads, sticker view, the three lists, frame loading, photo
     * decoding and every button handler. It runs from onCreate when online, or later from the
     * refresh button of the offline layout. If no photo can be decoded it shows a message and
     * finishes before the photo view or the effect list is created.
     */
    private void initViews() {
        try {
            setContentView(R.layout.activity_edit_photo);
            AppUtils.initialize();

            RelativeLayout galleryImageLayout = findViewById(R.id.galleryImageLayout);
            // Width and height are both set to the screen width, which makes the preview square;
            // the saved image is a capture of this layout, so it is square too.
            galleryImageLayout.getLayoutParams().height = AppConfig.screenWidth;
            galleryImageLayout.getLayoutParams().width = AppConfig.screenWidth;
            galleryImageLayout.requestLayout();

            // load frame items
            frameItems = Global.adRepository.getFrames(0, AppConfig.packageId);
            //show ADS
            LinearLayout llAds = findViewById(R.id.llAds);
            // Banner and interstitial are set up only when Global.adConfig exists; otherwise the
            // banner strip is hidden. The save paths also check adConfig before they route through
            // an interstitial.
            if (Global.adConfig != null) {
                loadBannerAd(llAds);
                initAds();
            } else {
                LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                llShowBanner.setVisibility(View.GONE);
            }
            // initiate sticker view
            stickerView = findViewById(R.id.sticker_view_new);

            // sticker control icons (drawable, gravity)
            StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
            // Each control icon carries its own event, so tapping the delete, scale or flip corner
            // removes, zooms or flips the touched sticker.
            deleteIcon.setIconEvent(new RemoveIconEvent());

            StickerIcon sizeIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
            sizeIcon.setIconEvent(new ZoomIconEvent());

            StickerIcon flipIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
            flipIcon.setIconEvent(new FlipIconEvent());

            // The order of the list is the order in which the StickerView receives the icons.
            stickerView.setIcons(Arrays.asList(deleteIcon, sizeIcon, flipIcon));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            // Stickers start unlocked and constrained, so they can be moved but not dragged
            // outside the view.
            stickerView.setLocked(false);
            stickerView.setConstrained(true);
            // Any touch unlocks the stickers again after hideEditControls locked them for a save.
            // Returning false leaves the event to the StickerView's own handling.
            stickerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stickerView.setLocked(false);
                    return false;
                }
            });
            // Opens the sticker pack picker; the image path it returns is handled under request
            // code 8 in onActivityResult.
            findViewById(R.id.emoji_smily).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                isSaved = false;
                                Intent stickerActivity = new Intent(getApplicationContext(), SelectStickerPackActivity.class);
                                startActivityForResult(stickerActivity, 8);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // The same view found above is stored in the field because saveFrame captures it,
            // while the local variable only sized it.
            this.galleryImageLayout =
                    findViewById(R.id.galleryImageLayout);

            cameraPreview =
                    findViewById(R.id.camera_preview1);
            frameImageView =
                    findViewById(R.id.imgFrames);

            bottomBar =
                    findViewById(R.id.bottombar_Main);
            textOptionsLayout = findViewById(R.id.llTextOptions);
            fontStyleLayout = findViewById(R.id.llFontStyle);

            fontStyleLayout.setVisibility(View.GONE);
            textOptionsLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);

            // init effect recyclerview
            effectList = findViewById(R.id.rvGallery);
            // The effect list and the frame list share one slot: the effect button shows one and
            // hides the other.
            effectList.setHasFixedSize(true);
            effectList.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager effectLayoutManager = new CenterZoomLayoutManager(getApplicationContext());
            effectLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
            effectList.setLayoutManager(effectLayoutManager);

            // init frame recyclerview
            frameList = findViewById(R.id.rvFrame);
            frameList.setHasFixedSize(true);
            frameList.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager frameLayoutManager = new CenterZoomLayoutManager(getApplicationContext());
            frameLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
            frameList.setLayoutManager(frameLayoutManager);
            // Item width is the screen width divided by 3.2, about three items on screen; with a
            // 1080 px screen that is 337 px. The cast truncates the fraction.
            int width = (int) (AppConfig.screenWidth / 3.2);
            frameAdapter = new FrameAdapter(frameItems, PhotoFramesActivity.this, width, 1, this::onFrameItemClick);
            frameList.setAdapter(frameAdapter);

            // init font list
            fontFamilies = PhotoFramesActivity.this.getResources().getStringArray(R.array.family_names);
            // The font list shows one item per entry of fontFamilies, and taps come back through
            // onItemClick with that index.
            fontList = findViewById(R.id.rvFont);

            fontList.setHasFixedSize(true);
            fontList.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager fontLayoutManager = new CenterZoomLayoutManager(getApplicationContext());
            fontLayoutManager.setOrientation(LinearLayout.HORIZONTAL);

            fontList.setLayoutManager(fontLayoutManager);
            int widthFontStyle = (int) (AppConfig.screenWidth / 3.2);
            fontAdapter = new FontAdapter(fontFamilies, context, widthFontStyle, 0, this::onItemClick);
            fontList.setAdapter(fontAdapter);
            // Scrolls to the font last chosen, the same index that new text stickers use to pick
            // their family.
            fontList.scrollToPosition(AppConfig.defaultMode);

            // A cached frame counts only when its size is at least one kilobyte: length divided by
            // 1024 in integer arithmetic gives 0 for any file under 1024 bytes. An 800-byte file,
            // for example, gives 0 and is downloaded again.
            if (AppConfig.frameName != null) {
                File file = new File(cacheDir, AppConfig.frameName);
                if (!file.exists()) {
                    loadFrameIntoView(frameImageView);
                } else {
                    int fileSize = (int) (file.length() / 1024);
                    if (fileSize == 0) {
                        loadFrameIntoView(frameImageView);
                    } else {
                        // A cached file path is passed where a URL goes otherwise;
                        // AppUtils.loadImage receives both forms from this class.
                        String imageUrl = cacheDir + "/" + AppConfig.frameName;
                        //load frame image into imageview
                        AppUtils.loadImage(context, AppUtils.placeholder, frameImageView, imageUrl);
                    }
                }
            }
            // Flipping works on photoBitmap, not on originalBitmap, so the view shows the flipped
            // photo without the last effect. Removing editView and adding it again makes the
            // container show the bitmap that RotatableImageView.setBitmap just stored.
            findViewById(R.id.flip).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                isSaved = false;
                                photoBitmap = frameHelper.flipBitmap(photoBitmap);
                                RotatableImageView.setBitmap(photoBitmap);
                                cameraPreview.removeView(editView);
                                cameraPreview.addView(editView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );

            // getExtras must be non-null here; the "pic" extra carries the photo path or URI and
            // "index" picks how to read it, with 0 as the default.
            Intent mainIntent = getIntent();
            Bundle bundle = mainIntent.getExtras();
            frameFileName = bundle.getString("pic");
            int chooseType = mainIntent.getIntExtra("index", 0);
            // On Android Q and later, index 1 means a content URI, decoded by
            // AppUtils.decodeSampledBitmap with 1000 as its limit; any other index is treated as a
            // file path. Older versions use only the file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (chooseType == 1) {
                    photoBitmap = AppUtils.decodeSampledBitmap(Uri.parse(frameFileName), context, 1000);
                } else {
                    File file = new File(frameFileName);
                    if (file.exists()) {
                        photoBitmap = decodeScaledBitmap(frameFileName);
                    }
                }
                if (photoBitmap != null) {
                    // On Q and later the effect thumbnail is a 150 by 150 copy of the decoded
                    // photo, stretched to a square whatever the original aspect.
                    thumbnailBitmap = Bitmap.createScaledBitmap(photoBitmap, 150, 150, true);
                }
            } else {
                if (frameFileName != null) {
                    File file = new File(frameFileName);
                    if (file.exists()) {
                        photoBitmap = decodeScaledBitmap(frameFileName);
                    }
                }
            }
            // Every path that fails to decode the photo ends here, so the rest of the setup can
            // rely on a non-null photoBitmap.
            if (photoBitmap == null) {
                DialogUtils.showMessage(activity, getResources().getString(R.string.msg_failed_operation));
                finish();
                return;
            }
            // originalBitmap starts as the same object as photoBitmap and only becomes a separate
            // bitmap once an effect is applied.
            originalBitmap = photoBitmap;
            editView =
                    new RotatableImageView(PhotoFramesActivity.this, photoBitmap);
            cameraPreview.addView(editView);
            // Before Q the thumbnail comes from decodeBitmapFile, a much smaller sampled decode
            // that also sets the static size and matrix fields.
            if (frameFileName != null) {
                isSaved = false;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    thumbnailBitmap = decodeBitmapFile(frameFileName);
                }
                // Without a thumbnail the effect list stays without an adapter, so the effect
                // button toggles an empty list.
                if (thumbnailBitmap != null) {
                    int widthEffect = (int) (AppConfig.screenWidth / 3.2);
                    // Each preview tile reports its effect number through onFrameClick, which
                    // passes it to applyColorFilter.
                    effectAdapter = new ColorFrameAdapter(thumbnailBitmap, PhotoFramesActivity.this, widthEffect, 1, this::onFrameClick);
                    effectList.setAdapter(effectAdapter);
                }
            }
            // Toggles between the effect list and the frame list, so exactly one of them shows
            // after each tap.
            findViewById(R.id.effect).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isSaved = false;
                            try {
                                if (effectList.getVisibility() == View.VISIBLE) {
                                    effectList.setVisibility(View.GONE);
                                    frameList.setVisibility(View.VISIBLE);
                                } else {
                                    effectList.setVisibility(View.VISIBLE);
                                    frameList.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // Text mode needs a connection because the fonts are downloaded; it hides the bottom
            // bar and both lists and shows the text options.
            findViewById(R.id.text).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (networkChecker.isConnected()) {
                                    if (bottomBar != null) {
                                        bottomBar.setVisibility(View.GONE);
                                    }
                                    if (effectList != null) {
                                        effectList.setVisibility(View.GONE);
                                    }
                                    if (frameList != null) {
                                        frameList.setVisibility(View.GONE);
                                    }
                                    if (textOptionsLayout != null) {
                                        textOptionsLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    DialogUtils.showMessage(activity, getResources().getString(R.string.no_internet_text));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );


            // Returns from text mode to the default layout: bottom bar and frame list visible,
            // text panels and effect list hidden.
            findViewById(R.id.textBack).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (textOptionsLayout != null) {
                                textOptionsLayout.setVisibility(View.GONE);
                            }
                            if (fontStyleLayout != null) {
                                fontStyleLayout.setVisibility(View.GONE);
                            }
                            if (effectList != null) {
                                effectList.setVisibility(View.GONE);
                            }
                            if (bottomBar != null) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            if (frameList != null) {
                                frameList.setVisibility(View.VISIBLE);
                            }
                        }
                    }
            );

            // A new text sticker is created only after the dialog's OK and the font download both
            // succeed.
            findViewById(R.id.btnTextAdd).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            isSaved = false;
                            showTextInputDialog();
                        }
                    }
            );
            findViewById(R.id.btnTextColor).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When the current sticker is not a TextEntrySticker, or none is selected, a
                            // prompt is shown instead.
                            if (stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                                selectedTextSticker =
                                        (TextEntrySticker) stickerView.getCurrentSticker();
                                showColorPicker();
                            } else {
                                DialogUtils.showMessage(activity, getResources().getString(R.string.msg_select_text));
                            }
                        }
                    }
            );

            // A second tap closes the font panel. Opening it requires a selected text sticker,
            // which is stored in selectedTextSticker for later font changes.
            findViewById(R.id.btnFontStyle).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fontStyleLayout != null && fontStyleLayout.getVisibility() == View.VISIBLE) {
                                fontStyleLayout.setVisibility(View.GONE);
                            } else {
                                if (stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                                    selectedTextSticker = (TextEntrySticker) stickerView.getCurrentSticker();
                                    if (fontStyleLayout != null)
                                        fontStyleLayout.setVisibility(View.VISIBLE);
                                } else {
                                    DialogUtils.showMessage(activity, getResources().getString(R.string.msg_select_text));
                                }
                            }
                        }
                    }
            );

            // save the framed photo
            findViewById(R.id.save).setOnClickListener(
                    new View.OnClickListener() {
                        // Saving requires a connection; offline, the user only gets a message and
                        // nothing is written.
                        @Override
                        public void onClick(View view) {
                            try {
                                if (networkChecker.isConnected()) {
                                    saveFrame();
                                } else {
                                    DialogUtils.showMessage(activity, getResources().getString(R.string.no_internet));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Requests a font from the Google Play Services downloadable fonts provider. On success it
     * stores the font in typeface and applies it to the current sticker when that is a TextEntrySticker. The
     * provider authority, package and certificate array must match, or the request is refused.
     */
    private void loadFont(String font) {
        // The query string comes from FontQueryBuilder for the given family name.
        String query = new FontQueryBuilder(font).build();
        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts", "com.google.android.gms", query,
                R.array.com_google_android_gms_fonts_certs);
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                DialogUtils.showMessage(activity, getResources()
                        .getString(R.string.request_failed, reason));
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                PhotoFramesActivity.this.typeface = typeface;
                // for sticker
                if (PhotoFramesActivity.this.stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                    selectedTextSticker = (TextEntrySticker) PhotoFramesActivity.this.stickerView.getCurrentSticker();
                    selectedTextSticker.setTypeface(PhotoFramesActivity.this.typeface);
                    PhotoFramesActivity.this.stickerView.replace(selectedTextSticker);
                    PhotoFramesActivity.this.stickerView.invalidate();
                }
            }
        };
        // The request runs with the shared fonts handler, so it does not block the UI thread while
        // the provider is queried.
        FontsContractCompat.requestFont(this, request, callback, getFontHandler());
    }

    /**
     * Creates a text sticker from the text and fontName fields, which the caller must set first.
     * The sticker is built and added only inside the success callback, once the font has arrived;
     * on failure the user sees a message with the reason code and no sticker is added.
     */
    private void createTextSticker() {
        String query = new FontQueryBuilder(fontName).build();
        FontRequest request = new FontRequest(
                "com.google.android.gms.fonts", "com.google.android.gms", query,
                R.array.com_google_android_gms_fonts_certs);
        FontsContractCompat.FontRequestCallback callback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                DialogUtils.showMessage(activity, getResources()
                        .getString(R.string.request_failed, reason));
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                PhotoFramesActivity.this.typeface = typeface;

                // for sticker
                newTextSticker = new TextEntrySticker(PhotoFramesActivity.this);
                // A transparent drawable gives the text sticker its bounds without drawing
                // anything visible behind the text.
                newTextSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                newTextSticker.setText(text);
                newTextSticker.setTypeface(PhotoFramesActivity.this.typeface);
                newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                // A gradient shader in AppConfig takes priority over the solid accent color;
                // picking a color in showColorPicker clears the shader, so later stickers fall
                // back to the color.
                if (AppConfig.gradientShader != null) {
                    newTextSticker.setShader(AppConfig.gradientShader);
                } else {
                    newTextSticker.setTextColor(AppConfig.accentColor);
                }
                // The text is resized after text, typeface and alignment are set, since all three
                // affect the measured size.
                newTextSticker.resizeText();
                // addSticker makes the new sticker the current one, so the color and font buttons
                // can act on it right away.
                stickerView.addSticker(newTextSticker);
            }
        };
        FontsContractCompat.requestFont(this, request, callback, getFontHandler());
    }

    // Save picture to file system:
    private void saveBitmapToFile(Bitmap bitmap, String strFileName) {
        // Writes the bitmap as a JPEG into the app_path folder under external storage, announces
        // it to the media scanner and opens PhotoShareActivity with the full path. Every failure
        // is caught and sent to Crashlytics, and in that case neither navigation nor the isSaved
        // change happens.
        try {
            // The app_path folder must already exist: createNewFile throws an IOException for a
            // missing parent folder, which ends the method in the catch below.
            String path = Environment.getExternalStorageDirectory()
                    + "/" + getResources().getString(R.string.app_path)
                    + "/" + strFileName;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the whole image is encoded into memory
            // first and then written in one call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            savedFile = new File(path);
            savedFile.createNewFile();
            // try-with-resources closes the stream even when the write fails.
            try (FileOutputStream out = new FileOutputStream(savedFile)) {
                out.write(stream.toByteArray());
            }
            // The file is announced twice, through MediaScannerConnection and through the scan
            // broadcast, so gallery apps pick it up.
            scanMediaFile(savedFile);

			/* Intent for refresh Gallery */
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(savedFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

            // choice 1 is the value both save paths pass to PhotoShareActivity; this path sends
            // the full file path as "filename".
            Intent intent1 = new Intent(getApplicationContext(), PhotoShareActivity.class);
            intent1.putExtra("filename", path);
            intent1.putExtra("choice", 1);
            // With request code 0 and no finish, proceedAfterAd starts the share screen after the
            // ad and loads a fresh interstitial.
            if (networkChecker.isConnected() && Global.adConfig != null) {
                isSaved = true;
                startWithInterstitial(intent1, 0, false);
            } else {
                startActivity(intent1);
                isSaved = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs before the capture in saveFrame. It hides the frame list and font panel and locks the
     * StickerView so touches stop moving stickers; the touch listener from initViews unlocks it on
     * the next touch.
     */
    private void hideEditControls() {
        // hide all
        if (PhotoFramesActivity.frameList != null) {
            PhotoFramesActivity.frameList.setVisibility(View.GONE);
        }
        if (fontStyleLayout != null) {
            fontStyleLayout.setVisibility(View.GONE);
        }
        if (stickerView != null) {
            stickerView.setLocked(true);
        }
    }

    /**
     * Offline layout. Refresh builds the editor only if the connection is back, otherwise the tap
     * is ignored; the back button goes through onBackPressed, so the leave confirmation still
     * applies.
     */
    private void showNoInternetLayout() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (networkChecker.isConnected()) {
                            initViews();
                        }
                    }
                }
        );
        findViewById(R.id.llBack).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }
        );
    }

    private void scanMediaFile(java.io.File photo) {
        String[] path = new String[1];
        path[0] = photo.toString();
        // A null MIME type lets the scanner work out the type from the file; the completion
        // callback does nothing.
        MediaScannerConnection
                .scanFile(this, path, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Asks for one line of text, prefilled with the last entry. OK stores it in text, picks the
     * family from AppConfig.defaultMode and starts createTextSticker; cancel closes the dialog
     * without changes. Exceptions are only printed.
     */
    private void showTextInputDialog() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context, R.style.AlertDialogTheme);
            alertDialogBuilder.setTitle(getResources().getString(R.string.title_add_text));
            alertDialogBuilder.setCancelable(true);
            final EditText input = new EditText(PhotoFramesActivity.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(text);
            alertDialogBuilder.setView(input);
            // set dialog buttons
            alertDialogBuilder
                    .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                text = input.getText().toString();
                                // Empty or whitespace-only input is replaced by the
                                // R.string.enter_text default, so a sticker is never created
                                // without visible text.
                                if (text.trim().equalsIgnoreCase(""))
                                    text = getResources().getString(R.string.enter_text);
                                fontName = fontFamilies[AppConfig.defaultMode];
                                createTextSticker();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // create and show the dialog
            alertDialogBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Color wheel dialog that starts at AppConfig.accentColor. Live selection changes nothing;
     * only OK applies the color, and cancel does nothing.
     */
    public void showColorPicker() {
        ColorPickerDialogBuilder.with(this, R.style.AlertDialogTheme)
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
                .setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        try {
                            // The accent color is stored globally even when no text sticker is
                            // selected, so later text stickers use it.
                            AppConfig.accentColor = selectedColor;
                            if (stickerView.getCurrentSticker()
                                    instanceof TextEntrySticker) {
                                selectedTextSticker =
                                        (TextEntrySticker) stickerView.getCurrentSticker();
                                selectedTextSticker.setTextColor(selectedColor);
                                // Clearing the shared shader makes the solid color visible on this
                                // sticker and on stickers created later.
                                AppConfig.gradientShader = null;
                                selectedTextSticker.setShader(AppConfig.gradientShader);
                                stickerView.replace(selectedTextSticker);
                                stickerView.invalidate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Copies the photo into a mutable ARGB_8888 bitmap and draws that copy onto itself through a
     * zero-saturation color matrix, which leaves gray tones only. The source bitmap is not
     * changed.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        ColorMatrixColorFilter colorMatrixFilter =
                new ColorMatrixColorFilter(colorMatrix);

        Bitmap bmpGrayscale = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);

        Canvas canvas = new Canvas(bmpGrayscale);
        canvas.drawBitmap(bmpGrayscale, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Called by FontAdapter with the tapped position; the index goes into AppConfig.defaultMode,
     * so new text stickers also use this family, and the font is fetched for the current sticker.
     */
    @Override
    public void onItemClick(int itemPos) {
        AppConfig.defaultMode = itemPos;
        loadFont(fontFamilies[itemPos]);
    }

    /**
     * Called by ColorFrameAdapter; despite the parameter name, the value is an effect number for
     * applyColorFilter. Effects always start from photoBitmap, so they replace each other instead
     * of stacking.
     */
    @Override
    public void onFrameClick(int imageColor) {
        try {
            Bitmap bitmap = applyColorFilter(photoBitmap, imageColor);
            originalBitmap = bitmap;
            RotatableImageView.setBitmap(bitmap);
            cameraPreview.removeView(editView);
            cameraPreview.addView(editView);
            // A changed image makes any earlier saved file out of date, so the reference is
            // dropped.
            savedFile = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by FrameAdapter with the tapped position, which must be a valid index of frameItems.
     * The chosen name and URL go into AppConfig so that loadFrameIntoView and the analytics in
     * saveFrame use them.
     */
    @Override
    public void onFrameItemClick(int itemPos) {
        FrameEntry frameitem = frameItems.get(itemPos);
        if (frameitem != null) {
            AppConfig.frameName = frameitem.getFileName();
            AppConfig.frameUrl = frameitem.getUrl();
            isSaved = false;
            try {

                this.selectedIndex = itemPos;
                // Same cache rule as in initViews: reuse the file when it is at least 1024 bytes,
                // otherwise download it again.
                File file = new File(cacheDir + "/" + AppConfig.frameName);
                if (!file.exists()) {
                    loadFrameIntoView(frameImageView);
                } else {
                    int fileSize = (int) (file.length() / 1024);
                    if (fileSize == 0) {
                        loadFrameIntoView(frameImageView);
                    } else {
                        String imageUrl = cacheDir + "/" + AppConfig.frameName;
                        //load frame image into imageview
                        AppUtils.loadImage(context, AppUtils.placeholder, frameImageView, imageUrl);
                    }
                }
                savedFile = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int itemPos, long id) {
        try {
            // Changes the font only when the current sticker is a TextEntrySticker. itemPos must index
            // fontFamilies.
            if (itemPos >= 0) {
                if (stickerView.getCurrentSticker() instanceof TextEntrySticker) {
                    AppConfig.defaultMode = itemPos;
                    loadFont(fontFamilies[itemPos]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Handles three results. Request 1 brings text, a typeface index and a color for a new text
     * sticker; request 5 comes from the leave confirmation; request 8 brings an image path from
     * the sticker picker. super is called for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    text = data.getStringExtra("text");
                    // The typeface index must be within fontFamilies, since it is used directly as
                    // an index on the next line.
                    AppConfig.defaultMode = data.getExtras().getInt("textTypeface");

                    fontName = fontFamilies[AppConfig.defaultMode];
                    AppConfig.accentColor = data.getExtras().getInt("textColor");
                    createTextSticker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // Code "11" saves (online only) and "12" recycles the photo and finishes without
                // saving; any other code, or a cancelled result, keeps the user in the editor.
                String code = data.getStringExtra("code");
                if (code.equals("11")) {
                    try {
                        if (networkChecker.isConnected()) {
                            saveFrame();
                        } else {
                            DialogUtils.showMessage(activity, getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code.equals("12")) {
                    if (photoBitmap != null) {
                        photoBitmap.recycle();
                    }
                    finish();
                }
            }
        }

        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            try {
                String image = data.getStringExtra("imgPath");
                if (image != null) {
                    // Drawable.createFromPath reads the picked file into the drawable for a new
                    // image sticker.
                    stickerView.addSticker(new ImageSticker(Drawable.createFromPath(image)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Unsaved work routes back presses to the confirmation screen, whose answer arrives as
        // request code 5; once saved, back closes the screen normally.
        if (!isSaved) {
            Intent intent = new Intent(this, ConfirmLeaveBeforeSave.class);
            startActivityForResult(intent, 5);
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        // quitSafely lets messages that are already due finish and then stops the font thread.
        if (handler != null) handler.getLooper().quitSafely();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) adView.resume();
        super.onResume();
    }

    /**
     * Fallback banner load with the fixed BANNER size, used after no-fill errors. When the retry
     * counter has reached the configured maximum it resets the counter to 0 and stops. For
     * example, with a maximum of 3 the banner is tried with counts 1, 2 and 3, and the next call
     * resets to 0 and gives up.
     */
    public void loadBannerWithRetry(LinearLayout llAdView) {
        try {
            if (networkChecker.isConnected()) {
                if (this.bannerRetryCount >= Global.adConfig.getMaxFailCount()) {
                    this.bannerRetryCount = 0;
                    return;
                }
                if (Global.adConfig.isBannerEnabled()) {
                    if (Global.adConfig.isAdsEnabled()) {
                        String key = getResources().getString(R.string.admob_banner);
                        // The unit id is looked up with the banner resource string joined to
                        // logTag; an empty result hides the banner strip.
                        this.bannerAdUnitId = AppUtils.getAdUnitId(key + logTag);
                        if (!(AppUtils.isEmpty(this.bannerAdUnitId))) {
                            LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                            llShowBanner.setVisibility(View.VISIBLE);
                            loadAdmobBanner(llAdView);
                        } else {
                            LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                            llShowBanner.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the navigation to perform, then either shows a short loading dialog followed by the
     * interstitial, or calls proceedAfterAd at once. The ad path is taken only when online, ads
     * and interstitials are enabled in Global.adConfig and showInterstitial is true. A requestCode
     * above 0 later starts the intent for a result, and isFinish closes this screen after
     * navigating.
     */
    public void startWithInterstitial(Intent intent, int requestCode, boolean isFinish) {
        try {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = isFinish;

            if (networkChecker.isConnected()) {
                if (Global.adConfig.isAdsEnabled()) {
                    if (Global.adConfig.isInterstitialEnabled()) {
                        if (showInterstitial) {
                            // LoadingAsyncTask waits about one second behind a progress dialog and
                            // then calls showInterstitialAd on the main thread.
                            LoadingAsyncTask task = new LoadingAsyncTask();
                            task.execute();
                        } else {
                            proceedAfterAd();
                        }
                    } else {
                        proceedAfterAd();
                    }
                } else {
                    proceedAfterAd();
                }
            } else {
                proceedAfterAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First banner attempt, sized adaptively to the screen width. It needs a connection, banners
     * and ads enabled, and a non-empty unit id; without the id the banner strip is hidden, and
     * with the other conditions unmet nothing changes.
     */
    public void loadBannerAd(LinearLayout llAdView) {
        try {
            if (networkChecker.isConnected()) {
                if (Global.adConfig.isBannerEnabled()) {
                    if (Global.adConfig.isAdsEnabled()) {
                        String key = getResources().getString(R.string.admob_banner);
                        this.bannerAdUnitId = AppUtils.getAdUnitId(key + logTag);
                        if (!(AppUtils.isEmpty(this.bannerAdUnitId))) {
                            LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                            llShowBanner.setVisibility(View.VISIBLE);
                            loadBannerAdWithSize(llAdView);
                        } else {
                            LinearLayout llShowBanner = findViewById(R.id.llShowBanner);
                            llShowBanner.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps an effect number to a filter: 2 is grayscale and 1 and 3 to 58 multiply the photo by a
     * tint color. Any other number returns src itself, not a copy. Each branch builds a new
     * bitmap, so src is left unchanged.
     */
    public Bitmap applyColorFilter(Bitmap src, int type) {
        Bitmap result = src;

        switch (type) {
            case 1: {
                // LightingColorFilter multiplies each channel by the tint channel divided by 255
                // and then adds 1. For example, a red value of 200 under red 213 gives 200 times
                // 213 over 255, about 167, plus 1, so about 168.
                result = applyLightingFilter(src, Color.rgb(213, 216, 220));
                break;
            }
            case 2: {
                result = toGrayscale(src);
                break;
            }
            case 3: {
                result = applyLightingFilter(src, Color.LTGRAY);
                break;
            }
            case 4: {
                result = applyLightingFilter(src, Color.rgb(242, 215, 213));
                break;
            }
            case 5: {
                result = applyLightingFilter(src, Color.rgb(230, 176, 170));
                break;
            }
            case 6: {
                result = applyLightingFilter(src, Color.rgb(217, 136, 128));
                break;
            }
            case 7: {
                result = applyLightingFilter(src, Color.rgb(250, 219, 216));
                break;
            }
            case 8: {
                result = applyLightingFilter(src, Color.rgb(245, 183, 177));
                break;
            }
            case 9: {
                result = applyLightingFilter(src, Color.rgb(241, 148, 138));
                break;
            }
            case 10: {
                result = applyLightingFilter(src, Color.rgb(235, 222, 240));
                break;
            }
            case 11: {
                result = applyLightingFilter(src, Color.rgb(215, 189, 226));
                break;
            }
            case 12: {
                result = applyLightingFilter(src, Color.rgb(232, 218, 239));
                break;
            }
            case 13: {
                result = applyLightingFilter(src, Color.rgb(210, 180, 222));
                break;
            }
            case 14: {
                result = applyLightingFilter(src, Color.rgb(187, 143, 206));
                break;
            }
            case 15: {
                result = applyLightingFilter(src, Color.rgb(212, 230, 241));
                break;
            }
            case 16: {
                result = applyLightingFilter(src, Color.rgb(169, 204, 227));
                break;
            }
            case 17: {
                result = applyLightingFilter(src, Color.rgb(127, 179, 213));
                break;
            }
            case 18: {
                result = applyLightingFilter(src, Color.rgb(214, 234, 248));
                break;
            }
            case 19: {
                result = applyLightingFilter(src, Color.rgb(174, 214, 241));
                break;
            }
            case 20: {
                result = applyLightingFilter(src, Color.rgb(133, 193, 233));
                break;
            }
            case 21: {
                result = applyLightingFilter(src, Color.rgb(209, 242, 235));
                break;
            }
            case 22: {
                result = applyLightingFilter(src, Color.rgb(163, 228, 215));
                break;
            }
            case 23: {
                result = applyLightingFilter(src, Color.rgb(118, 215, 196));
                break;
            }
            case 24: {
                result = applyLightingFilter(src, Color.rgb(208, 236, 231));
                break;
            }
            case 25: {
                result = applyLightingFilter(src, Color.rgb(162, 217, 206));
                break;
            }
            case 26: {
                result = applyLightingFilter(src, Color.rgb(115, 198, 182));
                break;
            }
            case 27: {
                result = applyLightingFilter(src, Color.rgb(212, 239, 223));
                break;
            }
            case 28: {
                result = applyLightingFilter(src, Color.rgb(169, 223, 191));
                break;
            }
            case 29: {
                result = applyLightingFilter(src, Color.rgb(125, 206, 160));
                break;
            }
            case 30: {
                result = applyLightingFilter(src, Color.rgb(213, 245, 227));
                break;
            }
            case 31: {
                result = applyLightingFilter(src, Color.rgb(171, 235, 198));
                break;
            }
            case 32: {
                result = applyLightingFilter(src, Color.rgb(130, 224, 170));
                break;
            }
            case 33: {
                result = applyLightingFilter(src, Color.rgb(252, 243, 207));
                break;
            }
            case 34: {
                result = applyLightingFilter(src, Color.rgb(249, 231, 159));
                break;
            }
            case 35: {
                result = applyLightingFilter(src, Color.rgb(247, 220, 111));
                break;
            }
            case 36: {
                result = applyLightingFilter(src, Color.rgb(253, 235, 208));
                break;
            }
            case 37: {
                result = applyLightingFilter(src, Color.rgb(250, 215, 160));
                break;
            }
            case 38: {
                result = applyLightingFilter(src, Color.rgb(248, 196, 113));
                break;
            }
            case 39: {
                result = applyLightingFilter(src, Color.rgb(250, 229, 211));
                break;
            }
            case 40: {
                result = applyLightingFilter(src, Color.rgb(245, 203, 167));
                break;
            }
            case 41: {
                result = applyLightingFilter(src, Color.rgb(240, 178, 122));
                break;
            }
            case 42: {
                result = applyLightingFilter(src, Color.rgb(246, 221, 204));
                break;
            }
            case 43: {
                result = applyLightingFilter(src, Color.rgb(237, 187, 153));
                break;
            }
            case 44: {
                result = applyLightingFilter(src, Color.rgb(229, 152, 102));
                break;
            }
            case 45: {
                result = applyLightingFilter(src, Color.rgb(242, 243, 244));
                break;
            }
            case 46: {
                result = applyLightingFilter(src, Color.rgb(229, 231, 233));
                break;
            }
            case 47: {
                result = applyLightingFilter(src, Color.rgb(215, 219, 221));
                break;
            }
            case 48: {
                result = applyLightingFilter(src, Color.rgb(234, 237, 237));
                break;
            }
            case 49: {
                result = applyLightingFilter(src, Color.rgb(213, 219, 219));
                break;
            }
            case 50: {
                result = applyLightingFilter(src, Color.rgb(191, 201, 202));
                break;
            }
            case 51: {
                result = applyLightingFilter(src, Color.rgb(229, 232, 232));
                break;
            }
            case 52: {
                result = applyLightingFilter(src, Color.rgb(204, 209, 209));
                break;
            }
            case 53: {
                result = applyLightingFilter(src, Color.rgb(178, 186, 187));
                break;
            }
            case 54: {
                result = applyLightingFilter(src, Color.rgb(214, 219, 223));
                break;
            }
            case 55: {
                result = applyLightingFilter(src, Color.rgb(174, 182, 191));
                break;
            }
            case 56: {
                result = applyLightingFilter(src, Color.rgb(133, 146, 158));
                break;
            }
            case 57: {
                result = applyLightingFilter(src, Color.rgb(171, 178, 185));
                break;
            }
            case 58: {
                result = applyLightingFilter(src, Color.rgb(128, 139, 150));
                break;
            }
            // Unknown numbers fall through with result still pointing at src.
            default:
                break;
        }
        return result;
    }

    /**
     * Carries out the navigation stored by startWithInterstitial and clears it, so a second call
     * does nothing unless finishing was requested. With a request code above 0 the intent is
     * started for a result; otherwise it is started plainly and the screen either finishes or
     * loads a new interstitial through initAds.
     */
    public void proceedAfterAd() {
        if (pendingIntent != null) {
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
            } else {
                // pendingFinish is a boxed Boolean; it starts false and every assignment in this
                // class uses a literal or a primitive, so unboxing it here is never null.
                if (pendingFinish) {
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
                    initAds();
                }
            }
        } else {
            // With nothing pending the only possible action left is finishing the screen when it
            // was requested.
            if (pendingFinish) finish();
        }
    }

    /**
     * Starts an asynchronous load. interstitialAd stays null until onAdLoaded runs, and a failed
     * load leaves it null, so showInterstitialAd then moves on without an ad.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = ad;
                        // Whether the ad is dismissed or fails to show, the reference is dropped
                        // and the stored navigation runs, so the user is never left waiting after
                        // the ad.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        interstitialAd = null;
                                        proceedAfterAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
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
                        // Handle the error
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Resolves the interstitial unit id and preloads an ad. It runs during setup and again after
     * each plain navigation from proceedAfterAd, so the next save has an ad ready. When
     * interstitials or ads are disabled, showInterstitial is left as it was.
     */
    public void initAds() {
        if (Global.adConfig.isInterstitialEnabled()) {
            if (Global.adConfig.isAdsEnabled()) {
                String key = getResources().getString(R.string.admob_inter);
                this.interstitialAdUnitId = AppUtils.getAdUnitId(key + logTag);
                if (!(AppUtils.isEmpty(this.interstitialAdUnitId))) {
                    showInterstitial = true;
                    loadInterstitialAd();
                } else {
                    showInterstitial = false;
                }
            }
        }
    }

    /**
     * Produces the small thumbnail for effect previews on older Android versions. It reads only
     * the image bounds first, picks a power-of-two sample size for a 30 by 30 target, decodes at
     * that size and then rotates by the EXIF orientation.
     */
    public Bitmap decodeBitmapFile(String strFileName) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight for calculateInSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strFileName, options);

        int IMAGE_MAX_SIZE = 30; // requested width and height in pixels
        options.inSampleSize = calculateInSampleSize(options, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE);

        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The flag must be reset before the second decode, or it would again return only the
        // bounds.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(strFileName, options);

        try {

            // An unreadable EXIF block throws IOException, which skips the rotation and the static
            // fields; the unrotated bitmap is returned.
            ExifInterface exif = new ExifInterface(strFileName);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // The stored image is turned clockwise as its EXIF orientation says. Other values keep
            // the identity matrix.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // createBitmap with the rotation matrix returns a new bitmap whose width and height
            // are swapped for 90 and 270 degrees.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true); // rotating bitmap
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            imageMatrix = matrix;
        } catch (IOException e) {
            e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
        }
        return bitmap;
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request.
     * For a 4000 by 3000 image and a 30 by 30 request the halves are 2000 and 1500; the loop
     * doubles to 64, since 1500 over 64 is 23, below 30. The decoded size is then about 62 by 46.
     * Images already within the request keep 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Raw height and width of image

        final int height = options.outHeight;

        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;

            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both

            // height and width larger than the requested height and width.

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;

    }

    /**
     * Logs the chosen frame, hides the editing controls and captures galleryImageLayout as drawn.
     * It writes the capture under a name of the form yyyyMMdd_HHmmss_FFS.jpg. On Android Q and
     * later the image goes through AppUtils.saveToGallery, and PhotoShareActivity gets the
     * bare file name with choice 1. Earlier versions write the file directly and pass the full
     * path with choice 1.
     */
    private void saveFrame() {
        // Analytics failures are caught on their own, so they never stop the save.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("frm_name", "N_" + AppConfig.frameName);
            bundle.putString("frm_id", "I_" + AppConfig.frameId);
            bundle.putString("pkg_title", "PT " + AppConfig.packageTitle);
            bundle.putString("type", "FRAME");
            analytics.logEvent("selected_frame", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Edit controls are hidden before the capture, so the lists and font panel are out of the
        // way when the layout is drawn to a bitmap.
        hideEditControls();
        // Locale.ENGLISH keeps the digits in the file name ASCII whatever the device language is.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_FFS.jpg";
        // The capture is galleryImageLayout as currently drawn, so the saved image contains the
        // photo, the frame and the stickers together.
        Bitmap bitmap = DialogUtils.getBitmapFromView(galleryImageLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppUtils.saveToGallery(context, activity, bitmap, fileName);
            Intent intent = new Intent(getApplicationContext(), PhotoShareActivity.class);
            intent.putExtra("filename", fileName);
            intent.putExtra("choice", 1);
            if (networkChecker.isConnected() && Global.adConfig != null) {
                isSaved = true;
                startWithInterstitial(intent, 0, false);
            } else {
                startActivity(intent);
                isSaved = true;
            }
        } else {
            // Older versions delegate the file writing, media scanning and navigation to
            // saveBitmapToFile, which also sets isSaved.
            saveBitmapToFile(bitmap, fileName);
        }
    }

    /**
     * Returns the byte size of a file, or for a folder the sum of the lengths of everything
     * beneath it, found breadth-first with the list used as a queue. Null or missing input gives
     * 0, and folders that cannot be listed add nothing.
     */
    public long getFolderSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                size = file.length();
            } else {
                List<File> dirs = new LinkedList<>();
                dirs.add(file);
                while (!dirs.isEmpty()) {
                    File dir = dirs.remove(0);
                    if (!dir.exists()) {
                        continue;
                    }
                    File[] listFiles = dir.listFiles();
                    if (listFiles == null || listFiles.length == 0) {
                        continue;
                    }
                    for (File child : listFiles) {
                        // length is added for every child, sub-folders included, and each
                        // sub-folder is also queued so its contents are counted.
                        size += child.length();
                        if (child.isDirectory()) {
                            dirs.add(child);
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Chooses a sample size from the file size in units of 10,000 bytes and decodes through
     * decodeRotatedBitmap. For example, a 3,000,000-byte file gives 300, which falls in the
     * over-250 and under-1500 band and samples by 4; up to 500,000 bytes the photo decodes at full
     * size.
     */
    public Bitmap decodeScaledBitmap(String path) {
        long fileSize = 0;
        fileSize = getFolderSize(new File(path));
        fileSize = fileSize / 10000;
        int sampleSize = 1;
        // The bands run from 2 for up to 2.5 MB to 16 for 45 MB and more; larger files get coarser
        // sampling to keep memory use bounded.
        if (fileSize > 50) {
            if (fileSize > 50 && fileSize <= 250)
                sampleSize = 2;
            else if (fileSize > 250 && fileSize < 1500)
                sampleSize = 4;
            else if (fileSize >= 1500 && fileSize < 3000)
                sampleSize = 8;
            else if (fileSize >= 3000 && fileSize < 4500)
                sampleSize = 12;
            else if (fileSize >= 4500)
                sampleSize = 16;
        }
        return decodeRotatedBitmap(path, sampleSize);
    }

    /**
     * Decodes at the given sample size, then turns the result upright from the EXIF orientation
     * tag: 90, 180 or 270 degrees. Any other value, a missing tag or unreadable EXIF uses 0.
     */
    public Bitmap decodeRotatedBitmap(String path, int sampleSize) {
        Matrix m;
        Bitmap bitmap = null;
        ExifInterface exif = null;
        // A sample size of 1 decodes at full resolution without options.
        if (sampleSize > 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            bitmap = BitmapFactory.decodeFile(path, options);
        } else {
            // normal bitmap
            bitmap = BitmapFactory.decodeFile(path);
        }
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String tag = null;
        if (exif != null)
            tag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

        m = new Matrix();
        int k = 0;
        if (tag != null) {
            // The orientation tag is stored as a string, so it is parsed before it is compared
            // with the ExifInterface constants.
            k = Integer.parseInt(tag);
        }
        switch (k) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                k = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                k = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                k = 90;
                break;
            default:
                k = 0;
                break;
        }
        m.postRotate(k);
        // The rotation is applied by createBitmap even when it is 0 degrees, so the method returns
        // a new bitmap in every case.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        return bitmap;
    }

    /**
     * Replaces any previous banner with a fixed-size BANNER ad in llAdView and starts loading it.
     * The old AdView is destroyed first so only one instance is alive. The listener's failure
     * handler drives the counted retries together with loadBannerWithRetry.
     */
    public void loadAdmobBanner(LinearLayout llAdView) {
        llAdView.removeAllViews();
        if (adView != null) adView.destroy();
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(bannerAdUnitId);
        llAdView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                AdConfig adConfig = Global.adConfig;
                // Stops once the counter has passed the configured maximum. Otherwise it counts
                // the failure and calls loadBannerWithRetry, which resets the counter and gives up
                // when the limit is reached.
                if (adConfig != null && bannerRetryCount > adConfig.getMaxFailCount()) {
                    return;
                }
                bannerRetryCount++;
                loadBannerWithRetry(llAdView);
                super.onAdFailedToLoad(loadAdError);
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

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

    }

    /**
     * Adaptive-size banner used for the first attempt from loadBannerAd; like loadAdmobBanner it
     * destroys the previous AdView before creating a new one.
     */
    public void loadBannerAdWithSize(LinearLayout llAdView) {
        llAdView.removeAllViews();
        if (adView != null) adView.destroy();
        adView = new AdView(context);
        AdSize adSize = getBannerAdSize();
        adView.setAdSize(adSize);
        adView.setAdUnitId(bannerAdUnitId);
        llAdView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // No fill goes to the counted retry. Any other error is counted too and calls
                // loadBannerAd again while under the limit.
                if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) loadBannerWithRetry(llAdView);
                else if (++bannerRetryCount < Global.adConfig.getMaxFailCount()) loadBannerAd(llAdView);

                super.onAdFailedToLoad(loadAdError);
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

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    /**
     * Returns a mutable copy of src drawn onto itself through a LightingColorFilter with the given
     * multiplier and an add of 1 on each channel; a white multiplier therefore brightens each
     * channel by one step.
     */
    public Bitmap applyLightingFilter(Bitmap src, int color) {

        // create output bitmap: a mutable full-size copy
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);

        LightingColorFilter filter = new LightingColorFilter(color, 1);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        // apply lighting
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(result, 0, 0, paint);
        return result;

    }

    /**
     * Shows a non-cancelable "loading ad" dialog, waits about one second off the main thread, then
     * dismisses the dialog and shows the interstitial. The dialog is created in the constructor
     * with the activity context, so the task must be created and run from the activity.
     */
    private class LoadingAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        public LoadingAsyncTask() {
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The sleep runs in doInBackground, so the main thread stays free while the dialog
                // is on screen.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * onPostExecute runs on the main thread, where dialogs and the ad may be shown.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                showInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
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
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the preloaded interstitial when ads and interstitials are enabled and one has loaded;
     * every other case calls proceedAfterAd right away. When the ad is shown, the callbacks set in
     * loadInterstitialAd take over the navigation.
     */
    public void showInterstitialAd() {
        if (Global.adConfig.isInterstitialEnabled()) {
            if (Global.adConfig.isAdsEnabled()) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                } else proceedAfterAd();
            } else proceedAfterAd();
        } else proceedAfterAd();
    }
}
