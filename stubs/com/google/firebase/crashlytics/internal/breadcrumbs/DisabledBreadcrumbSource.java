// Stand-in for the breadcrumb source used while analytics is unavailable: handlers get nothing.
package com.google.firebase.crashlytics.internal.breadcrumbs;

public class DisabledBreadcrumbSource implements BreadcrumbSource {
    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler handler) {
    }
}
