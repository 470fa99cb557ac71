/*
 * Connects Crashlytics breadcrumb and event logging to Firebase Analytics once the deferred
 * connector appears. Until then, work goes to a disabled breadcrumb source and an unavailable
 * event logger. When the connector arrives, an AnalyticsEventListener is registered with it,
 * queued breadcrumb handlers are replayed onto a new receiver, and both volatile fields are
 * swapped under the object's lock. The objects from createLogger and createSubscriber are method
 * references that read those fields on every call, so they follow the swap without being
 * recreated.
 */
package app.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public class AnalyticsBridge {
    private final Deferred<AnalyticsConnector> analyticsProvider;
    private volatile BreadcrumbSource subscriber;
    private final List<BreadcrumbHandler> pendingListeners;
    private volatile AnalyticsEventLogger analyticsEventLogger;

    public AnalyticsBridge(Deferred<AnalyticsConnector> analyticsProvider) {
        this(analyticsProvider, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    public AnalyticsBridge(Deferred<AnalyticsConnector> analyticsProvider, BreadcrumbSource subscriber, AnalyticsEventLogger analyticsEventLogger) {
        this.analyticsProvider = analyticsProvider;
        this.subscriber = subscriber;
        this.pendingListeners = new ArrayList<>();
        this.analyticsEventLogger = analyticsEventLogger;
        // Called last so that every field, including the pending list, is assigned before
        // onAnalyticsAvailable can use it.
        registerWithAnalytics();
    }


    private void registerWithAnalytics(){
        analyticsProvider.whenAvailable(
                provider->{onAnalyticsAvailable(provider);
        }
        );
    }

    private void logEvent(String name,Bundle param){
        analyticsEventLogger.logEvent(name,param);
    }

    private void addListener(BreadcrumbHandler listener){
        synchronized (this){
            // Listeners are queued only while the subscriber is a DisabledBreadcrumbSource, so they can be replayed
            // onto the replacement subscriber.
            if (subscriber instanceof DisabledBreadcrumbSource){
                pendingListeners.add(listener);
            }
            // Every handler is also registered with the current subscriber, whether or not it was
            // queued.
            subscriber.registerBreadcrumbHandler(listener);
        }
    }

    private void onAnalyticsAvailable(Provider<AnalyticsConnector> provider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector analytics = provider.get();
        CrashlyticsOriginAnalyticsEventLogger originLogger = new CrashlyticsOriginAnalyticsEventLogger(analytics);
        AnalyticsEventListener listener = new AnalyticsEventListener();

        // Null means neither origin accepted the listener, and the disabled source and unavailable
        // logger then stay in place.
        if (registerCrashlyticsListener(analytics, listener) != null) {
            Logger.getLogger().d("Registered Firebase Analytics listener.");
            // This local shadows the field, so the assignment below needs this.subscriber.
            BreadcrumbAnalyticsEventReceiver subscriber = new BreadcrumbAnalyticsEventReceiver();
            // Wraps the origin logger with a 500 ms limit. It handles the listener's
            // Crashlytics-origin events and also becomes the logger that logEvent uses.
            BlockingAnalyticsEventLogger blockingLogger =
                    new BlockingAnalyticsEventLogger(originLogger, 500, TimeUnit.MILLISECONDS);
            // After this block the subscriber is no longer a DisabledBreadcrumbSource, so addListener stops queuing.
            synchronized (this) {
                // Sharing the lock with addListener means no handler can be queued between this
                // replay and the swap below, so none is missed.
                for (BreadcrumbHandler pendingListener : pendingListeners) {
                    subscriber.registerBreadcrumbHandler(pendingListener);
                }
                listener.setDefaultListener(subscriber);
                listener.setCrashlyticsListener(blockingLogger);
                this.subscriber = subscriber;
                this.analyticsEventLogger = blockingLogger;
            }
        } else {
            Logger.getLogger().w(
                    "Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Tries the "clx" origin first and falls back to "crash" only when that returns null. The
     * result is null when both fail, and the caller treats that as failure.
     */
    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(
            AnalyticsConnector analytics, AnalyticsEventListener listener) {

        AnalyticsConnector.AnalyticsConnectorHandle handle = analytics.registerAnalyticsConnectorListener("clx", listener);

        if (handle == null) {

            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");

            handle = analytics.registerAnalyticsConnectorListener("crash", listener);

            if (handle != null) {
                Logger.getLogger()
                        .w(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return handle;
    }

    /**
     * Returns a reference to logEvent, not the current logger, so callers always reach whichever
     * logger is current.
     */
    public AnalyticsEventLogger createLogger() {
        return this::logEvent;
    }

    public BreadcrumbSource createSubscriber() {
        return this::addListener;
    }


}
