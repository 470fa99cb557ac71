// Stand-in for Google Mobile Ads' LoadAdError: the only error this stand-in reports is "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** Every load reports "no fill" on the main thread, later, never at once. */
    public static void noFillLater(Runnable report) {
        new Handler(Looper.getMainLooper()).postDelayed(report, 100);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }
}
