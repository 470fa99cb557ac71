package app.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import n4.f_2;

import o4.c_2;

/**
 * Until analytics arrives, events go to the logger and listeners go to the subscriber given at
 * construction. Both are swapped once registration succeeds.
 */
public class AnalyticsBridge {
    private final h5.a_2<h4.a_2> analyticsProvider;
    private volatile o4.b_2 subscriber;
    private final List<o4.a_2> pendingListeners;
    private volatile n4.a_2 analyticsEventLogger;

    public AnalyticsBridge(h5.a_2<h4.a_2> analyticsProvider) {
        this(analyticsProvider, new c_2(), new f_2());
    }

    public AnalyticsBridge(h5.a_2<h4.a_2> analyticsProvider, o4.b_2 subscriber, n4.a_2 analyticsEventLogger) {
        this.analyticsProvider = analyticsProvider;
        this.subscriber = subscriber;
        this.pendingListeners = new ArrayList<>();
        this.analyticsEventLogger = analyticsEventLogger;
        registerWithAnalytics();
    }


    private void registerWithAnalytics(){
        analyticsProvider.a(
                provider->{onAnalyticsAvailable(provider);
        }
        );
    }

    private void logEvent(String name,Bundle param){
        analyticsEventLogger.a(name,param);
    }

    private void addListener(o4.a_2 listener){
        // Shares the lock with the swap in onAnalyticsAvailable, so a listener is never lost
        // between being queued and being replayed.
        synchronized (this){
            // Listeners are queued only while the subscriber is a c_2, so they can be replayed
            // onto the replacement subscriber.
            if (subscriber instanceof c_2){
                pendingListeners.add(listener);
            }
            subscriber.a(listener);
        }
    }

    private void onAnalyticsAvailable(h5.b_2 analyticsConnector) {
        m4.f_2.f().b("AnalyticsConnector now available.");
        h4.a_2 analytics = (h4.a_2) analyticsConnector.get();
        n4.e_2 analyticsDeferredProxy = new n4.e_2(analytics);
        AnalyticsEventListener listener = new AnalyticsEventListener();

        // A null handle means registration failed, and the existing subscriber and logger stay in
        // use.
        if (registerCrashlyticsListener(analytics, listener) != null) {
            m4.f_2.f().b("Registered Firebase Analytics listener.");
            n4.d_2 subscriber = new n4.d_2();
            n4.c_2 breadcrumbHandler =
                    new n4.c_2(analyticsDeferredProxy, 500, TimeUnit.MILLISECONDS);
            // After this block the subscriber is no longer a c_2, so addListener stops queuing.
            synchronized (this) {
                for (o4.a_2 pendingListener : pendingListeners) {
                    subscriber.a(pendingListener);
                }
                listener.setDefaultListener(subscriber);
                listener.setCrashlyticsListener(breadcrumbHandler);
                this.subscriber = subscriber;
                this.analyticsEventLogger = breadcrumbHandler;
            }
        } else {
            m4.f_2.f().k(
                    "Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static h4.a_2.a_3 registerCrashlyticsListener(
            h4.a_2 analytics, app.analytics.AnalyticsEventListener listener) {

        // Tries the "clx" origin first, then "crash". Null from both means no listener could be
        // registered.
        h4.a_2.a_3 handler = analytics.a("clx", listener);

        if (handler == null) {

            m4.f_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");

            handler = analytics.a("crash", listener);

            if (handler != null) {
                m4.f_2.f()
                        .k(
                                "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }

        return handler;
    }

    /**
     * These delegates read the volatile fields on each call, so callers follow the swap without
     * needing new references.
     */
    public n4.a_2 createLogger() {
        return this::logEvent;
    }

    public o4.b_2 createSubscriber() {
        return this::addListener;
    }


}
