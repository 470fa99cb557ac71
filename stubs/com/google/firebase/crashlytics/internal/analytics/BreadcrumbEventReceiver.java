// Stand-in for Crashlytics' receiver of analytics events meant for breadcrumbs.
package com.google.firebase.crashlytics.internal.analytics;

import android.os.Bundle;

public interface BreadcrumbEventReceiver {
    void onEvent(String name, Bundle params);
}
