package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the report servers: the GMC configuration lookup, whose address is the manifest
 * meta-data setting GMC_URL_KEY, and the upload of one stored crash report to the report URL.
 */
class ReportSender {
    static final String GMC_URL_KEY = "net.zalvovan.crash.gmc.url";

    /**
     * Asks GMC for the configuration of this service, version, game code and zone, and hands the
     * answer's key/value map to the listener on the request's thread.
     */
    static void requestGmc(Context context, String service, String version, String gameCode, String zone,
                           final GmcListener listener) {
        String url = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing meta-data block or key leaves the URL null.
            url = (metaData == null) ? null : metaData.getString(GMC_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            CrashLogger.error("GMC url is not set : " + e);
        }
        if (url != null) {
            // The query values are percent-encoded, so zone "a b" becomes "a%20b".
            url = Uri.parse(url).buildUpon().appendQueryParameter("service", service)
                    .appendQueryParameter("version", version).appendQueryParameter("gameCode", gameCode)
                    .appendQueryParameter("zone", zone).build().toString();
        }

        // With a null URL the request fails as a connection failure, and the listener is still
        // called, on the request's thread.
        new HttpRequest(url, "GET").send(null, new SendListener() {
            @Override
            public void onResponse(ReportResult result, Map headers, String body) {
                Map map = null;
                if (result.isSuccess()) {
                    try {
                        // An empty body or one that isn't a JSON object turns the success into
                        // CODE_20001 with a null map.
                        map = CrashFileStore.toMap(new JSONObject(body));
                    } catch (JSONException e) {
                        result = new ReportResult(ReportResult.CODE_20001, String.valueOf(e));
                    }
                }
                listener.onGmcResult(result, map);
            }
        });
    }

    /**
     * Posts one stored report (ReportField names and "type") as gzipped JSON to the report URL.
     */
    static void sendReport(Context context, Map report, SendListener listener) {
        // The listener is called on the request's thread, so it must not touch views directly.
        new HttpRequest(GameCodeManager.getInstance().getReportUrl(), "POST")
                .send(CrashUtils.gzipCompress(new JSONObject(report).toString()), listener);
    }
}
