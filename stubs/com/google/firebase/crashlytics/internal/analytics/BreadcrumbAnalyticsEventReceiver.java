// Stand-in: turns analytics events into breadcrumb lines for the registered handler.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

public class BreadcrumbAnalyticsEventReceiver implements BreadcrumbEventReceiver, BreadcrumbSource {
    private BreadcrumbHandler handler;

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onEvent(String name, Bundle params) {
        BreadcrumbHandler target = handler;
        if (target == null) {
            return;
        }
        try {
            JSONObject parameters = new JSONObject();
            for (String key : params.keySet()) {
                parameters.put(key, params.get(key));
            }
            JSONObject event = new JSONObject();
            event.put("name", name);
            event.put("parameters", parameters);
            target.handleBreadcrumb("$A$:" + event);
        } catch (JSONException e) {
            target.handleBreadcrumb("$A$:" + name);
        }
    }
}
