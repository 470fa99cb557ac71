package app.analytics;

import android.os.Bundle;

import java.util.Locale;

import m4.f_2;

import n4.b_2;

/**
 * Routes events by their "_o" origin parameter: "clx" goes to the Crashlytics listener and
 * anything else to the default one.
 */
class AnalyticsEventListener implements h4.a_2.b_2 {
    private b_2 defaultListener;
    private b_2 crashlyticsListener;

    private static void forwardEvent(b_2 listener, String name, Bundle params) {

        // Events arriving before the matching listener is set are dropped.
        if (listener == null) {
            return;
        }

        listener.K(name, params);
    }

    private void dispatchEvent(String name, Bundle params) {
        b_2 listener;

        String eventOrigin = params.getString("_o");

        if ("clx".equals(eventOrigin)) {
            listener = crashlyticsListener;
        } else {
            listener = defaultListener;
        }

        forwardEvent(listener, name, params);
    }



    @Override
    public void a(int messageCode, Bundle message) {

        // Logs before the null check, so null messages are logged too.
        f_2.f().i(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", messageCode, message));
        // Messages without a bundle or a name are dropped. Missing params become an empty bundle,
        // which routes to the default listener.
        if (message == null) {
            return;
        }

        final String name = message.getString("name");
        if (name == null) {
            return;
        }


        Bundle params = message.getBundle("params");
        if (params == null) {
            params = new Bundle();
        }


        dispatchEvent(name, params);
    }

    public void setDefaultListener( b_2 listener) {
        defaultListener = listener;
    }

    public void setCrashlyticsListener( b_2 listener) {
        crashlyticsListener = listener;
    }
}
