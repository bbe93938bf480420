/*
 * Builds HTTP calls to an offer server and to a messaging endpoint, queues them on the shared
 * Volley queue held by RequestManager, and parses each reply body into a JSONObject. The offer and
 * attendance calls hand the parsed reply to every registered NetworkObserver under the caller's
 * tag, and then to the optional per-call NetworkResponse callback. On a failed request or a body
 * that is not valid JSON, both receive null instead. Server address, user id, game token, game
 * code and region are read from the Configuration given at construction each time a request is
 * built. The message call reports only to its callback, never to the observers.
 */
package com.zalvovan.columbus.http;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalvovan.columbus.common.Configuration;
import com.zalvovan.columbus.common.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    /**
     * Broadcast listener. The tag is the funcName passed to the request method, or
     * "updateUserProfile" for the purchase profile event, so one observer can tell replies apart;
     * jsonObj is null whenever the request or the parse failed.
     */
    public interface NetworkObserver {
        void onReceive(String tag, JSONObject jsonObj);
    }

    /**
     * One-shot listener for a single call; it gets the same object the observers got, after them,
     * or null on failure.
     */
    public interface NetworkResponse {
        void onReceive(JSONObject jsonObj);
    }

    private Configuration configuration;
    /**
     * Kept in registration order; being a list, an observer registered twice is notified twice per
     * event.
     */
    private List<NetworkObserver> observers;

    public NetworkManager(Configuration config) {
        configuration = config;
        observers = new ArrayList<NetworkObserver>();
    }

    public void registerObserver(NetworkObserver observer) {
        observers.add(observer);
    }

    public void removeAll() {
        observers.clear();
    }

    /**
     * List.remove(Object) drops only the first equal entry, so an observer registered twice stays
     * registered once; an unknown observer leaves the list unchanged.
     */
    public void removeObserver(NetworkObserver observer) {
        int size = observers.size();

        if (size >= 0) {
            observers.remove(observer);
        }
    }

    /**
     * Iterates the live list, so observers must not register or remove observers from inside
     * onReceive, or the for-each throws ConcurrentModificationException.
     */
    public void notifyObservers(String tag, JSONObject jsonObj) {
        for (NetworkObserver observer: observers) {
            observer.onReceive(tag, jsonObj);
        }
    }

    /**
     * Sends a GET whose query carries user id, game token and game code, with region appended only
     * when set. Example: server S, pid u1, token t, code g, region kr gives
     * S/v2/apis/csdk/offer?appUserId=u1&gameToken=t&appCd=g&regionId=kr. Values are inserted
     * as-is, without URL-encoding, so they must already be query-safe.
     */
    public void initOffer(final String funcName, final NetworkResponse callback) {
        // Final because the error listener below reads it after this method has returned.
        final String offerServerUrl = configuration.getOfferServerUrl();
        String appUserId = configuration.getPID();
        String gameToken = configuration.getGameToken();
        String regionId = configuration.getRegion();
        String appCd = configuration.getGameCode();

        String url = String.format("%s/v2/apis/csdk/offer?appUserId=%s&gameToken=%s&appCd=%s", offerServerUrl, appUserId, gameToken, appCd);
        final StringBuilder urlBuilder = new StringBuilder(url);

        // Null and empty region both mean the parameter is omitted; it starts with "&" because the
        // query already has parameters.
        if (regionId != null && regionId.length() != 0) {
            urlBuilder.append("&regionId=");
            urlBuilder.append(regionId);
        }

        if (configuration.isDebugMode()) {
            Log.i("Columbus", urlBuilder.toString());
        }

        // Volley's default queue delivers this on the main thread. A body that fails to parse goes
        // down the same null path as a network error, so callers see a single failure signal.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (configuration.isDebugMode()) {
                    Log.i("Columbus", "" + response);
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    // Observers are notified before the per-call callback, in every branch of this
                    // class.
                    notifyObservers(funcName, jsonObj);

                    if (callback != null) {
                        callback.onReceive(jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyObservers(funcName, null);
                    if (callback != null) {
                        callback.onReceive(null);
                    }
                }
            }
        };

        // Logs the failure and, when the server did answer, its HTTP status, then reports null the
        // same way as a parse failure.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("Columbus", "http request failure: " + volleyError.getMessage());
                if (volleyError.networkResponse != null) {
                    Log.e("Columbus", "network response statusCode: " + volleyError.networkResponse.statusCode);
                }
                // the query string carries the game token, so only the endpoint is logged
                Log.e("Columbus", String.format("%s/v2/apis/csdk/offer", offerServerUrl));

                notifyObservers(funcName, null);
                if (callback != null) {
                    callback.onReceive(null);
                }

            }
        };

        // Enqueuing returns at once; the listeners above run later, after the request completes.
        StringRequest sr = new StringRequest(Request.Method.GET, urlBuilder.toString(), listener, errorListener);

        // Requires RequestManager.setContext to have run, since the queue is only created once a
        // context exists.
        RequestManager.addRequest(sr);

    }

    /**
     * GETs the package for one item at S/v2/packages/{gameCode}/{itemID}; no user id or token is
     * sent. Region is the only query parameter, hence "?" rather than "&". Example: code g, item
     * p1, region kr gives S/v2/packages/g/p1?regionId=kr. A null itemID is formatted by
     * String.format as the text "null" in the path.
     */
    public void validateOffer(final String funcName, String itemID, final NetworkResponse callback) {
        String offerServerUrl = configuration.getOfferServerUrl();
        String regionId = configuration.getRegion();
        String appCd = configuration.getGameCode();
        String url = String.format("%s/v2/packages/%s/%s", offerServerUrl, appCd, itemID);
        // Final so the error listener can log the full URL after the method returns.
        final StringBuilder urlBuilder = new StringBuilder(url);

        if (regionId != null && regionId.length() != 0) {
            urlBuilder.append("?regionId=");
            urlBuilder.append(regionId);
        }

        if (configuration.isDebugMode()) {
            Log.i("Columbus", urlBuilder.toString());
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (configuration.isDebugMode()) {
                    Log.i("Columbus", "" + response);
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    notifyObservers(funcName, jsonObj);

                    if (callback != null) {
                        callback.onReceive(jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyObservers(funcName, null);
                    if (callback != null) {
                        callback.onReceive(null);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("Columbus", "http request failure: " + volleyError.getMessage());
                if (volleyError.networkResponse != null) {
                    Log.e("Columbus", "network response statusCode: " + volleyError.networkResponse.statusCode);
                }
                Log.e("Columbus", urlBuilder.toString());
                notifyObservers(funcName, null);
                if (callback != null) {
                    callback.onReceive(null);
                }
            }
        };

        StringRequest sr = new StringRequest(Request.Method.GET, urlBuilder.toString(), listener, errorListener);

        RequestManager.addRequest(sr);
    }

    /**
     * POSTs a form to S/v2/offer/next. When purchase is true, observers first receive an
     * "updateUserProfile" event with buyingYn and personBuyingYn set to "y". That event is
     * delivered synchronously on the caller's thread, before the request is even queued.
     */
    public void requestNextOffer(final String funcName, final boolean purchase, final String itemID, final NetworkResponse callback) {
        String offerServerUrl = configuration.getOfferServerUrl();
        // Final because the error listener logs it later.
        final String url = String.format("%s/v2/offer/next", offerServerUrl);

        if (configuration.isDebugMode()) {
            Log.i("Columbus", url);
        }

        if (purchase) {
            try {
                JSONObject profileJson = new JSONObject();
                profileJson.put("buyingYn", "y");
                profileJson.put("personBuyingYn", "y");
                notifyObservers("updateUserProfile", profileJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (configuration.isDebugMode()) {
                    Log.i("Columbus", "" + response);
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);

                    notifyObservers(funcName, jsonObj);

                    if (callback != null) {
                        callback.onReceive(jsonObj);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyObservers(funcName, null);
                    if (callback != null) {
                        callback.onReceive(null);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("Columbus", "http request failure: " + volleyError.getMessage());
                if (volleyError.networkResponse != null) {
                    Log.e("Columbus", "network response statusCode: " + volleyError.networkResponse.statusCode);
                }
                Log.e("Columbus", url);

                notifyObservers(funcName, null);
                if (callback != null) {
                    callback.onReceive(null);
                }
            }
        };

        // Volley calls getParams when it builds the request body, on its own worker thread at send
        // time. So the Configuration and Environment values are read then, not when
        // requestNextOffer was called.
        StringRequest sr = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("appUserId", configuration.getPID());
                parameters.put("gameToken", configuration.getGameToken());
                // Region and itemId are sent only when non-null and non-empty; appCd is always
                // sent and purchase is always "y" or "n".
                String regionId = configuration.getRegion();
                if (regionId != null && regionId.length() != 0) {
                    parameters.put("regionId", regionId);
                }
                if (itemID != null && itemID.length() != 0) {
                    parameters.put("itemId", itemID);
                }
                parameters.put("appCd", configuration.getGameCode());
                parameters.put("purchase", purchase ? "y" : "n");

                // The Environment periods are boxed Longs; null means the field is left out of the
                // form entirely.
                if (Environment.getOfferPackageChangePeriod() != null) {
                    parameters.put("offerPackageChangePeriod",
                            Long.toString(Environment.getOfferPackageChangePeriod()));
                }

                if (Environment.getFirstOfferPackageShowPeriod() != null) {
                    parameters.put("firstOfferPackageShowPeriod",
                            Long.toString(Environment.getFirstOfferPackageShowPeriod()));
                }

                if (Environment.getFirstOfferPackageShowPeriod() != null) {
                    parameters.put("maxTierNextOfferPeriod",
                            Long.toString(Environment.getFirstOfferPackageShowPeriod()));
                }


                // Debug-only echo of the form fields in query style; null values print as empty so
                // the log line never shows "null".
                if (configuration.isDebugMode()) {
                    Log.i(
                            "Columbus",
                            "appUserId" + "=" + configuration.getPID()
                                    + "&" + "gameToken" + "=" + configuration.getGameToken()
                                    + "&" + "appCd" + "=" + configuration.getGameCode()
                                    + "&" + "purchase" + "=" + (purchase ? "y" : "n")
                                    + "&" + "itemId" + "=" + (itemID == null ? "" : itemID)
                                    + "&" + "offerPackageChangePeriod" + "=" + (Environment.getOfferPackageChangePeriod() == null ? "" : Environment.getOfferPackageChangePeriod())
                                    + "&" + "firstOfferPackageShowPeriod" + "=" + (Environment.getFirstOfferPackageShowPeriod() == null ? "" : Environment.getFirstOfferPackageShowPeriod())
                                    + "&" + "maxTierNextOfferPeriod" + "=" + (Environment.getFirstOfferPackageShowPeriod() == null ? "" : Environment.getFirstOfferPackageShowPeriod())
                    );

                    // Region is logged on a line of its own, and only when it was actually added
                    // to the form.
                    if (regionId != null && regionId.length() != 0) {
                        Log.i("Columbus", "&" + "regionId" + "=" + regionId);
                    }

                }

                return parameters;
            }
        };

        RequestManager.addRequest(sr);
    }

    /**
     * POSTs user id, game token and game code as form fields to S/v1/attendance/status, where S is
     * the offer server URL from Configuration. The reply goes through the same
     * observer-then-callback path as the offer calls.
     */
    public void requestAttendanceList(final String funcName, final NetworkResponse callback) {
        String attendanceServerUrl = configuration.getOfferServerUrl();
        final String url = String.format("%s/v1/attendance/status", attendanceServerUrl);

        if (configuration.isDebugMode()) {
            Log.i("Columbus", url);
        }

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (configuration.isDebugMode()) {
                    Log.i("Columbus", "" + response);
                }

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    notifyObservers(funcName, jsonObj);

                    if (callback != null) {
                        callback.onReceive(jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyObservers(funcName, null);
                    if (callback != null) {
                        callback.onReceive(null);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("Columbus", "http request failure: " + volleyError.getMessage());
                if (volleyError.networkResponse != null) {
                    Log.e("Columbus", "network response statusCode: " + volleyError.networkResponse.statusCode);
                }
                Log.e("Columbus", url);

                notifyObservers(funcName, null);
                if (callback != null) {
                    callback.onReceive(null);
                }


            }
        };

        StringRequest sr = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {

                // Read at send time like requestNextOffer, but with no region or item fields.
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("appUserId", configuration.getPID());
                parameters.put("gameToken", configuration.getGameToken());
                parameters.put("appCd", configuration.getGameCode());

                if (configuration.isDebugMode()) {
                    Log.i(
                            "Columbus",
                            "appUserId" + "=" + configuration.getPID()
                                    + "&" + "gameToken" + "=" + configuration.getGameToken()
                                    + "&" + "appCd" + "=" + configuration.getGameCode()
                    );
                }

                return parameters;
            }
        };

        RequestManager.addRequest(sr);
    }

    // 마블톡 메시지 전송
    public void sendMarbleTalkMessage(final JSONObject message, List<String> receiverCnList, final NetworkResponse callback) {

        // Fixed endpoint, independent of Configuration, so this call does not follow the
        // configured offer server.
        final String baseUrl = "https://messenger.example";
        final String sendUrl = baseUrl + "/v1/action/bulk";

        // 수신자
        final StringBuilder receiverCn = new StringBuilder();
        // Joins the receiver ids with commas, adding the separator only after the first id:
        // ["a","b","c"] becomes "a,b,c". An empty list yields an empty string, and a null list
        // throws NullPointerException here.
        for (String cn : receiverCnList) {
            if (receiverCn.length() != 0) {
                receiverCn.append(",");
            }
            receiverCn.append(cn);
        }

        // Only the callback is informed; no observer is notified for messages, on success or on
        // failure.
        Response.Listener<String> myReqSuccessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (configuration.isDebugMode()) {
                    Log.i("Columbus", "" + response);
                }

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    if (callback != null) {
                        callback.onReceive(jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onReceive(null);
                    }
                }
            }
        };

        Response.ErrorListener messageErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                Log.e("Columbus", "http request failure: " + volleyError.getMessage());
                if (volleyError.networkResponse != null) {
                    Log.e("Columbus", "network response statusCode: " + volleyError.networkResponse.statusCode);
                }
                Log.e("Columbus", sendUrl);

                if (callback != null) {
                    callback.onReceive(null);
                }
            }
        };

        // The message JSON is sent serialized as a single form field, alongside the joined
        // receiver list and fixed sender, actionNumbers and apiKey values.
        StringRequest sr = new StringRequest(Request.Method.POST, sendUrl, myReqSuccessListener, messageErrorListener) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("senderCn", "SYSTEM000004");
                paramMap.put("receiverCn", receiverCn.toString());
                paramMap.put("content", message.toString());
                paramMap.put("actionNumbers", "2,12");
                paramMap.put("apiKey", "YOUR_API_KEY");

                return paramMap;
            }
        };

        RequestManager.addRequest(sr);

    }
}
