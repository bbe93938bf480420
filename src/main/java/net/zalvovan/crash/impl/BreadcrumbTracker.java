package net.zalvovan.crash.impl;

import android.content.Context;

import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONArray;

/**
 * The session's breadcrumb trail that goes into each report: [type value, seconds, text] entries,
 * the latest MAX_BREADCRUMBS kept. It also holds this process's unique id, which names the load
 * report and network log files.
 */
class BreadcrumbTracker {
    private static final int MAX_BREADCRUMBS = 100;
    private static final BreadcrumbTracker INSTANCE = new BreadcrumbTracker();

    private final LinkedList<JSONArray> breadcrumbs = new LinkedList<JSONArray>();
    /**
     * Fixed for the process; init does not change it.
     */
    private final String uniqueId = UUID.randomUUID().toString();

    static BreadcrumbTracker getInstance() {
        return INSTANCE;
    }

    /** Starts a new trail. */
    synchronized void init(Context context) {
        // Only the trail is cleared; uniqueId stays.
        breadcrumbs.clear();
    }

    synchronized void addBreadcrumb(String text, BreadcrumbType type) {
        JSONArray breadcrumb = new JSONArray();
        breadcrumb.put(type.getValue());
        // Seconds, not milliseconds: 12,345,678 ms is stored as 12345.
        breadcrumb.put(System.currentTimeMillis() / 1000);
        breadcrumb.put(text);
        breadcrumbs.add(breadcrumb);
        // Dropping the oldest keeps at most 100 entries.
        if (breadcrumbs.size() > MAX_BREADCRUMBS) {
            breadcrumbs.removeFirst();
        }
    }

    void addBreadcrumb(JSONArray data, BreadcrumbType type) {
        addBreadcrumb(data.toString(), type);
    }

    /**
     * Same as addBreadcrumb; the lock is taken there.
     */
    void record(String text, BreadcrumbType type) {
        addBreadcrumb(text, type);
    }

    String getUniqueId() {
        return uniqueId;
    }

    /** The trail as a JSON array text. */
    synchronized String toJson() {
        // Built under the lock, so a concurrent add cannot change the list mid-copy.
        return new JSONArray(breadcrumbs).toString();
    }
}
