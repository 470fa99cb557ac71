package app.styles;

import android.graphics.Color;
import android.graphics.Shader;
import android.os.Build;

/**
 * Process-wide mutable settings held in static fields. Nothing here is synchronized, so writes
 * from other threads need their own ordering.
 */
public class AppConfig {
    public static String sixthText;
    public static String thirdText;
    public static Integer boxedNumber;
    public static String firstText;
    public static int thirdNumber;
    public static String fourthText;

    /**
     * Read once at class load from the running device's API level.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    public static String secondText;
    public static String fifthText;
    public static String seventhText;
    public static String eighthText;
    public static String ninthText;

    public static String tenthText;
    public static int fourthNumber;

    public static Shader gradientShader = null;
    public static String fileProviderSuffix = ".fileprovider";
    public static int firstNumber;
    public static int secondNumber;
    /**
     * Parsed once at class load. An invalid color string would throw during class initialization.
     */
    public static int accentColor = Color.parseColor("#f37735");

    public static int defaultMode = 1;
    public static String constantTen = "10";
    public static String constantTwenty = "20";
}
