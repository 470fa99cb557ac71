// Stand-in for the logger used while analytics is unavailable: events are dropped with a log line.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;

public class UnavailableAnalyticsEventLogger implements AnalyticsEventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        Logger.getLogger().d("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
