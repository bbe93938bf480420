package net.zalvovan.crash.impl;

/**
 * The breadcrumb trail under the name the network log and GameCodeManager use: BreadcrumbTracker.
 */
class BreadcrumbManager {
    static BreadcrumbTracker getInstance() {
        // The same single instance as BreadcrumbTracker.getInstance().
        return BreadcrumbTracker.getInstance();
    }
}
