/*
 * Stand-in for the store's billing client (the Google Play billing library), which no registry this
 * machine reaches serves. It holds only the members that net.zalvovan.m.billing.raven.refer.IAP
 * calls, and it answers unpaid: a purchase ends cancelled, nothing is owned, and consuming succeeds
 * only for what it owns. Only a test's own call (answerPaid, addOwned) makes it answer paid or
 * gives it owned purchases; reset undoes both.
 */
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    /** The outcome of one call: a response code and the purchases it concerns (JSON), or null. */
    public interface Listener {
        void onResult(int responseCode, List<String> purchases);
    }

    /** The store account's owned, unconsumed purchases: purchase token to purchase JSON. */
    private static final Map<String, String> owned = new LinkedHashMap<String, String>();
    private static boolean paid = false;
    private static int orders = 0;

    /** Test only: makes purchases go through (true) or end cancelled (false, the default). */
    public static synchronized void answerPaid(boolean answer) {
        paid = answer;
    }

    /** Test only: gives the account an owned purchase; returns its JSON. */
    public static synchronized String addOwned(String packageName, String productId, String accountId, String payload) {
        orders++;
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "STANDIN." + orders);
            purchase.put("packageName", packageName);
            purchase.put("productId", productId);
            purchase.put("accountId", accountId);
            purchase.put("developerPayload", payload);
            purchase.put("purchaseToken", "token-" + orders);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put("token-" + orders, purchase.toString());
        return purchase.toString();
    }

    /** Test only: back to unpaid with nothing owned; order numbers start again at 1. */
    public static synchronized void reset() {
        paid = false;
        owned.clear();
        orders = 0;
    }

    /**
     * Answers at once on the calling thread, unlike Play Billing, which shows the purchase screen
     * and answers later.
     */
    public void launchBillingFlow(Activity activity, String productId, String accountId, String payload, Listener listener) {
        String purchase = null;
        synchronized (BillingClient.class) {
            if (paid) purchase = addOwned(activity.getPackageName(), productId, accountId, payload);
        }
        if (purchase == null) {
            listener.onResult(USER_CANCELED, null);
        } else {
            List<String> purchases = new ArrayList<String>();
            purchases.add(purchase);
            listener.onResult(OK, purchases);
        }
    }

    public void queryPurchases(Listener listener) {
        List<String> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<String>(owned.values());
        }
        listener.onResult(OK, purchases);
    }

    /**
     * Consuming also answers synchronously here.
     */
    public void consume(String purchaseToken, Listener listener) {
        boolean removed;
        synchronized (BillingClient.class) {
            removed = owned.remove(purchaseToken) != null;
        }
        listener.onResult(removed ? OK : ITEM_NOT_OWNED, null);
    }
}
