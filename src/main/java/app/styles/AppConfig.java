/*
 * Holds app-wide settings as public static fields that any code can read and overwrite, so a value
 * set in one place is seen everywhere. Most start unset. sdkVersion is read from the device once
 * when the class loads, and accentColor is parsed from its hex string at that time.
 */
package app.styles;

import android.graphics.Color;
import android.graphics.Shader;
import android.os.Build;

public class AppConfig {
    public static String categoryName;
    public static String frameUrl;
    public static Integer boxedNumber;
    public static String frameId;
    public static int categoryId;
    public static String packageName;

    public static final int sdkVersion = Build.VERSION.SDK_INT;

    public static String frameName;
    public static String packageTitle;
    public static String packId;
    public static String packIdentifier;
    public static String stickerPackName;

    public static String packFolder;
    public static String selectedImagePath;
    public static int packageId;

    public static Shader gradientShader = null;
    public static String fileProviderSuffix = ".fileprovider";
    public static int screenWidth;
    public static int screenHeight;
    public static int accentColor = Color.parseColor("#f37735");

    public static int defaultMode = 1;
    public static String totalFrames = "10";
    public static String totalStickers = "20";
}
