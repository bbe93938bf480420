package net.zalvovan.crash.impl;

import java.util.Map;

/**
 * Receives the outcome of an HttpRequest: the result, the response headers (name to values) and
 * the response body.
 */
interface SendListener {
    /**
     * Called on the request's thread; on a connection failure the headers are empty and the body
     * null.
     */
    void onResponse(ReportResult result, Map headers, String body);
}
