/*
 * Builds a URL-encoded form from the parameter map, sends it as a POST and reads the whole reply
 * as UTF-8 text. execute only queues post on the session's thread pool. post does the network work
 * and reports the outcome to the listener from that pool thread, so a caller that updates the UI
 * must switch threads itself.
 */
package net.zalvovan.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.impl.SessionImpl;

/**
 * One form POST to an SDK server, made on the session's thread pool. The listener hears, on that
 * thread, success with the body for HTTP 200, or 65538 with the reason.
 */
public class HttpAsyncTask {
    private static final String TAG = HttpAsyncTask.class.getName();

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String response);
    }

    private final String url;
    private final Map<String, String> parameters;
    private final HttpAsyncTaskListener listener;

    public HttpAsyncTask(String url, Map<String, String> parameters, HttpAsyncTaskListener listener) {
        this.url = url;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void execute() {
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                post();
            }
        });
    }

    private void post() {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                // A null value is sent as an empty field, so {a=1, b=null} becomes a=1&b=. Pairs
                // follow the map's iteration order.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            // new URL throws MalformedURLException, which is an IOException, so a bad url is
            // reported through the catch like a network failure.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();

            int code = connection.getResponseCode();
            // For status 400 and above the body is on the error stream, because getInputStream
            // throws there. getErrorStream can return null, and read turns that into an empty
            // body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = read(in);
            // Only 200 counts as success. Any other status, such as 204 or 404, still passes its
            // body along, but with 65538 (0x10002), the Result error code.
            if (code == HttpURLConnection.HTTP_OK)
                listener.onReceive(new Result(0, "Success"), body);
            else
                listener.onReceive(new Result(65538, "http status " + code), body);
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + e);
            // On an I/O failure the body is null. This differs from an HTTP error, where the body
            // is the server's text or empty.
            listener.onReceive(new Result(65538, e.toString()), null);
        } finally {
            // disconnect in finally releases the connection on every path, including after the
            // listener has run.
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        in.close();
        // All bytes are collected before decoding, so a UTF-8 character split across two reads is
        // still decoded correctly.
        return out.toString("UTF-8");
    }
}
