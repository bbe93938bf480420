package net.zalvovan.crash.impl;

import android.content.Context;

/**
 * Marks the start of a session in the breadcrumb trail.
 */
class SessionInitializer {
    static void init(Context context) {
        BreadcrumbTracker.getInstance().addBreadcrumb(CrashConstants.SESSION_START_EVENT, BreadcrumbType.BREADCRUMB_SYSTEM_EVENT);
    }
}
