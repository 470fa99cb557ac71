package app.storage;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fenveno.happybirthdayinstadp.Global;
import com.fenveno.happybirthdayinstadp.R;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared helpers: server URLs, ad unit ids, image loading and downloads, preferences, saved
 * photos and the app's storage folders.
 */
public class AppUtils {
    public static final String frameTypeKey = "frame_type", appBgKey = "app_bg";
    public static final int placeholder = R.drawable.loading;
    private static final String PREFS = "settings";

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * A value without a scheme is a path on the content server: Global.key goes in front of it,
     * and with no server address set there is no URL (""). Spaces are escaped.
     */
    public static String buildUrl(String value) {
        if (value.contains("://")) {
            return value.replace(" ", "%20");
        }
        if (isEmpty(Global.key) || isEmpty(value)) {
            return "";
        }
        return (Global.key + value).replace(" ", "%20");
    }

    /**
     * The ad unit id the server's placement list gives for this placement name, or "" when none.
     */
    public static String getAdUnitId(String placementName) {
        PlacementEntry placement = Global.adRepository.getPlacement(placementName);
        return placement == null || placement.getPlacementId() == null ? "" : placement.getPlacementId();
    }

    /**
     * Shows a URL, or a local file when given a path, with a placeholder while it loads.
     */
    public static void loadImage(Context context, int placeholderId, ImageView imageView, String source) {
        String uri = source.startsWith("/") ? Uri.fromFile(new File(source)).toString() : source;
        Ion.with(imageView).placeholder(placeholderId).error(R.drawable.icon_error).load(uri);
    }

    /**
     * Downloads the URL into the file in the background.
     */
    public static void downloadFile(Context context, File file, String url) {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        Ion.with(context).load(url).write(file);
    }

    public static void saveInt(String key, int value, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue, Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * Makes the app's storage folders exist.
     */
    public static void initialize() {
        for (String path : new String[]{Global.accountPath, Global.hiddenPathF, Global.hiddenPathW, Global.hiddenPathS}) {
            if (path != null) {
                new File(path).mkdirs();
            }
        }
    }

    /**
     * Saves the bitmap as a JPEG named fileName in the app's Pictures folder through MediaStore.
     */
    public static void saveToGallery(Context context, Activity activity, Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, context.getString(R.string.app_path));
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The MediaStore Uri of the saved photo with this display name, or null.
     */
    public static Uri getImageUri(String fileName, Context context) {
        String[] projection = {MediaStore.Images.Media._ID};
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{fileName}, null)) {
            if (c != null && c.moveToFirst()) {
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            }
        }
        return null;
    }

    /**
     * Decodes the image at the Uri, halved until neither side is more than twice maxSize.
     */
    public static Bitmap decodeSampledBitmap(Uri uri, Context context, int maxSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / sample > 2 * maxSize || options.outHeight / sample > 2 * maxSize) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * A mirror image of the bitmap, left to right.
     */
    public Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
