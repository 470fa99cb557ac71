/*
 * Receives messages from the analytics connector and forwards each named event to one of two
 * breadcrumb receivers, chosen by the event's origin parameter. Messages without a name are
 * dropped, and a missing params bundle is replaced with an empty one.
 */
package app.analytics;

import android.os.Bundle;

import java.util.Locale;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbEventReceiver;

class AnalyticsEventListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private BreadcrumbEventReceiver defaultListener;
    private BreadcrumbEventReceiver crashlyticsListener;

    private static void forwardEvent(BreadcrumbEventReceiver listener, String name, Bundle params) {

        // Events are dropped while the chosen receiver has not been set.
        if (listener == null) {
            return;
        }

        listener.onEvent(name, params);
    }

    private void dispatchEvent(String name, Bundle params) {
        BreadcrumbEventReceiver listener;

        // Example: params with "_o" set to "clx" go to the Crashlytics listener, and any other
        // value, or none, goes to the default listener.
        String eventOrigin = params.getString("_o");

        if ("clx".equals(eventOrigin)) {
            listener = crashlyticsListener;
        } else {
            listener = defaultListener;
        }

        forwardEvent(listener, name, params);
    }



    @Override
    public void onMessageTriggered(int messageCode, Bundle message) {

        Logger.getLogger().v(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", messageCode, message));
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

    public void setDefaultListener( BreadcrumbEventReceiver listener) {
        defaultListener = listener;
    }

    public void setCrashlyticsListener( BreadcrumbEventReceiver listener) {
        crashlyticsListener = listener;
    }
}
