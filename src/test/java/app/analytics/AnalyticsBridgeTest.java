/*
 * Robolectric tests of the analytics wiring. The first drives an AnalyticsBridge over a
 * DeferredAnalyticsConnector before and after a connector is provided. The second feeds message
 * bundles to AnalyticsEventListener and checks which listener each one reaches.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.DeferredAnalyticsConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBridgeTest {

    @Test
    public void eventsReachTheConnectorWithTheirOriginAndBreadcrumbsReachHandlersQueuedEarlier() {
        List<String> origins = new ArrayList<>();
        // Each event is recorded as origin:name before it is passed on, so the test can see what
        // reached the connector.
        AnalyticsConnector connector = new AnalyticsConnector() {
            @Override
            public void logEvent(String origin, String name, Bundle params) {
                origins.add(origin + ":" + name);
                super.logEvent(origin, name, params);
            }
        };
        DeferredAnalyticsConnector analytics = new DeferredAnalyticsConnector();
        AnalyticsBridge bridge = new AnalyticsBridge(analytics);
        List<String> breadcrumbs = new ArrayList<>();
        bridge.createSubscriber().registerBreadcrumbHandler(breadcrumbs::add);
        bridge.createLogger().logEvent("_ae", new Bundle());
        // Before provide, the logged event has not reached the connector.
        assertTrue(origins.isEmpty());

        analytics.provide(connector);
        bridge.createLogger().logEvent("_ae", new Bundle());
        // Events from the bridge's logger arrive with the origin "clx".
        assertEquals("clx:_ae", origins.get(0));
        // The logger's own clx events give no breadcrumb, even though the handler was registered
        // before provide.
        assertTrue(breadcrumbs.isEmpty());

        Bundle params = new Bundle();
        params.putString("frame", "frame_1101");
        connector.logEvent("app", "selected_frame", params);
        // An event of another origin, logged straight on the connector, reaches the handler
        // registered earlier as exactly one breadcrumb that carries both its name and its
        // parameter value.
        assertEquals(1, breadcrumbs.size());
        assertTrue(breadcrumbs.get(0).contains("selected_frame") && breadcrumbs.get(0).contains("frame_1101"));
    }

    @Test
    public void messagesWithoutANameAreDroppedAndOnlyClxGoesToTheCrashlyticsListener() {
        AnalyticsEventListener listener = new AnalyticsEventListener();
        List<String> crashlytics = new ArrayList<>(), other = new ArrayList<>();
        listener.setCrashlyticsListener((name, params) -> crashlytics.add(name));
        listener.setDefaultListener((name, params) -> other.add(name));
        // A null bundle and a bundle without a "name" reach neither listener.
        listener.onMessageTriggered(1, null);
        listener.onMessageTriggered(1, new Bundle());
        Bundle fromClx = new Bundle();
        fromClx.putString("name", "_ae");
        Bundle params = new Bundle();
        params.putString("_o", "clx");
        fromClx.putBundle("params", params);
        // Only the bundle whose params hold _o = "clx" goes to the Crashlytics listener; the plain
        // one goes to the default listener.
        listener.onMessageTriggered(2, fromClx);
        Bundle plain = new Bundle();
        plain.putString("name", "screen_view");
        listener.onMessageTriggered(2, plain);
        assertEquals(List.of("_ae"), crashlytics);
        assertEquals(List.of("screen_view"), other);
    }
}
