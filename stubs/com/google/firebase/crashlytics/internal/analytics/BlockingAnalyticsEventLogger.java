// Stand-in: logs an event and waits, up to the timeout, until it comes back through onEvent.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BlockingAnalyticsEventLogger implements AnalyticsEventLogger, BreadcrumbEventReceiver {
    private final CrashlyticsOriginAnalyticsEventLogger logger;
    private final int timeout;
    private final TimeUnit unit;
    private CountDownLatch eventReceived;

    public BlockingAnalyticsEventLogger(CrashlyticsOriginAnalyticsEventLogger logger, int timeout, TimeUnit unit) {
        this.logger = logger;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public synchronized void logEvent(String name, Bundle params) {
        eventReceived = new CountDownLatch(1);
        logger.logEvent(name, params);
        try {
            if (!eventReceived.await(timeout, unit)) {
                Logger.getLogger().w("Timeout exceeded while awaiting app exception callback from Analytics listener.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        eventReceived = null;
    }

    /**
     * Any event name releases the wait here, whereas Crashlytics counts down only for its app
     * exception event.
     */
    @Override
    public void onEvent(String name, Bundle params) {
        CountDownLatch latch = eventReceived;
        if (latch != null) {
            latch.countDown();
        }
    }
}
