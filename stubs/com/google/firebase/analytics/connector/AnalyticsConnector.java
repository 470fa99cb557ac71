// Stand-in for the Firebase Analytics connector: listeners register under an origin, and each event
// logged is handed to every registered listener as a message with its name and its parameters,
// the origin among them as "_o".
package com.google.firebase.analytics.connector;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsConnector {
    public interface AnalyticsConnectorListener {
        void onMessageTriggered(int id, Bundle extras);
    }

    public interface AnalyticsConnectorHandle {
        void unregister();
    }

    private final Map<String, AnalyticsConnectorListener> listeners = new LinkedHashMap<>();

    /** Returns null when the origin already has a listener. */
    public synchronized AnalyticsConnectorHandle registerAnalyticsConnectorListener(String origin, AnalyticsConnectorListener listener) {
        if (listeners.containsKey(origin)) {
            return null;
        }
        listeners.put(origin, listener);
        return () -> {
            synchronized (AnalyticsConnector.this) {
                listeners.remove(origin);
            }
        };
    }

    public void logEvent(String origin, String name, Bundle params) {
        Bundle withOrigin = new Bundle(params == null ? new Bundle() : params);
        withOrigin.putString("_o", origin);
        Bundle message = new Bundle();
        message.putString("name", name);
        message.putBundle("params", withOrigin);
        AnalyticsConnectorListener[] targets;
        synchronized (this) {
            targets = listeners.values().toArray(new AnalyticsConnectorListener[0]);
        }
        for (AnalyticsConnectorListener target : targets) {
            target.onMessageTriggered(2, message);
        }
    }
}
