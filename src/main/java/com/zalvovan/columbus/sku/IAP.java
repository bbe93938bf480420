/*
 * Declares the asynchronous SKU lookup that the shown adapters implement, handing a map of IAPSku,
 * or null on failure, to SkuCallback.
 */
package com.zalvovan.columbus.sku;

import android.content.Context;

import java.util.Map;

public abstract class IAP {
    public interface SkuCallback {
        void onReceived(Map<String, IAPSku> skuMap);
    }

    public abstract void setSkuZone(String zone);
    public abstract void requestSkuMap(Context context, String gameCode, String countryCode, SkuCallback callback);
}
