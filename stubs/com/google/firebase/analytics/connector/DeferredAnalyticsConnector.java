// Stand-in for the deferred Analytics component: handlers wait until a connector is provided.
package com.google.firebase.analytics.connector;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;

public class DeferredAnalyticsConnector implements Deferred<AnalyticsConnector> {
    private final List<DeferredHandler<AnalyticsConnector>> waiting = new ArrayList<>();
    private Provider<AnalyticsConnector> provider;

    @Override
    public void whenAvailable(DeferredHandler<AnalyticsConnector> handler) {
        Provider<AnalyticsConnector> ready;
        synchronized (this) {
            ready = provider;
            if (ready == null) {
                waiting.add(handler);
                return;
            }
        }
        handler.handle(ready);
    }

    public void provide(AnalyticsConnector connector) {
        List<DeferredHandler<AnalyticsConnector>> handlers;
        synchronized (this) {
            provider = () -> connector;
            handlers = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (DeferredHandler<AnalyticsConnector> handler : handlers) {
            handler.handle(provider);
        }
    }
}
