package net.zalvovan.crash.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One HTTP request to a report server, sent on its own thread. A body is sent as gzipped JSON.
 * 2xx is success (code 0); 4xx means the server refuses the data for good (196611); other
 * statuses and connection failures are failures that may be retried.
 */
class HttpRequest {
    private final String url;
    private final String method;

    HttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Returns at once; the listener is called once, on the new thread rather than the caller's.
     */
    void send(final byte[] gzipJson, final SendListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(gzipJson, listener);
            }
        }).start();
    }

    private void execute(byte[] gzipJson, SendListener listener) {
        ReportResult result;
        // Header names are matched without regard to case, as HTTP defines them.
        Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        String body = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // A GET passes no body and sends none.
            if (gzipJson != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Encoding", "gzip");
                OutputStream out = connection.getOutputStream();
                out.write(gzipJson);
                out.close();
            }
            int status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line comes under a null key, which the case-insensitive map can't
                // hold.
                if (entry.getKey() != null) {
                    headers.put(entry.getKey(), entry.getValue());
                }
            }
            // From 400 up the body is in the error stream, which may be null; a null stream gives
            // "".
            InputStream in = (status < 400) ? connection.getInputStream() : connection.getErrorStream();
            body = (in == null) ? "" : read(in);
            connection.disconnect();
            // 204 gives 2 and counts as success.
            if (status / 100 == 2) {
                result = new ReportResult(ReportResult.CODE_SUCCESS, ReportResult.MESSAGE_SUCCESS);
            } else {
                // 404 gives 4 and is refused for good; 302 or 503 stay failures that may be
                // retried.
                result = new ReportResult(status / 100 == 4 ? ReportResult.CODE_30003 : ReportResult.CODE_30001, "HTTP " + status);
            }
        } catch (IOException e) {
            // A connection failure leaves the headers empty and the body null.
            result = new ReportResult(ReportResult.CODE_10001, String.valueOf(e));
        }
        listener.onResponse(result, headers, body);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CrashFileUtils.copy(in, out);
        return out.toString("UTF-8");
    }
}
