package net.zalvovan.crash.impl;

import java.util.Map;

/**
 * Receives the GMC configuration lookup: the result and, on success, the key/value map.
 */
interface GmcListener {
    /**
     * Called on the request's thread; the map is null whenever the result is a failure.
     */
    void onGmcResult(ReportResult result, Map map);
}
