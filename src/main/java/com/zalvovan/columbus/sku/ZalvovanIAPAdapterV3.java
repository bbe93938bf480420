/*
 * Fetches store SKUs through the billing library's JSON-string request API and converts them into
 * IAPSku objects keyed by product ID. requestSkuMap first calls the library's createIAP for the
 * country code, then builds the request JSON, then passes an OnSkuListener whose onSkuList reports
 * back through SkuCallback. The callback gets the map on success, and null on a JSON build error,
 * a failed result or a null list. setSkuZone has no effect in this adapter.
 */
package com.zalvovan.columbus.sku;

import android.content.Context;
import android.util.Log;

import com.zalvovan.columbus.common.Environment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanIAPAdapterV3 extends IAP {
    @Override
    public void setSkuZone(String zone) {
        // NOP
    }
    
    @Override
    public void requestSkuMap(Context context, String gameCode, String countryCode, final SkuCallback callback) {
        // IAP 옵션 설정
        boolean debugMode = false;
        // Runs on every request, with debug mode off, before the SKU list is asked for.
        net.zalvovan.m.billing.raven.refer.IAP.createIAP(countryCode, debugMode);
        
        // Country code goes in as storeCd, and the user key and source are fixed strings.
        JSONObject skuObject = new JSONObject();
        try {
            skuObject.put("gameCode", gameCode);
            skuObject.put("storeCd", countryCode);
            skuObject.put("source", "store");
            skuObject.put("userKey", "columbus_user");
            skuObject.put("useVer", false);
        } catch (JSONException e) {
            e.printStackTrace();
            // The callback still fires once, with null, and no SKU request is sent.
            if (callback != null) {
                callback.onReceived(null);
            }
            return;
        }

        net.zalvovan.m.billing.raven.refer.IAP.skuList(context, skuObject.toString(), new OnSkuListener() {
            @Override
            public void onSkuList(IAPResult result, List<net.zalvovan.m.billing.raven.refer.IAPSku> list) {
                Environment.testLog("[Columbus] IAP.skuList result: " + result.isSuccess());
                // The result message is logged whether or not the request succeeded.
                Log.i("IAP", result.getMessage());

                if (result.isSuccess() && list != null) {
                    Map<String, IAPSku> map = new HashMap<String, IAPSku>();

                    for (net.zalvovan.m.billing.raven.refer.IAPSku skuItem : list) {
                        IAPSku sku = new IAPSku();
                        sku.setDispAmount(skuItem.getDispAmount());
                        sku.setDispName(skuItem.getDispName());
                        // The key comes from getProductId, whereas the V4 adapter keys on
                        // getItemId.
                        sku.setItemId(skuItem.getProductId());
                        // A product ID that appears twice overwrites the earlier entry, so the
                        // last one in the list wins.
                        map.put(skuItem.getProductId(), sku);

                        Log.i("IAP", "productId: " + skuItem.getProductId() + ", marketId: " + skuItem.getMarketId());
                    }

                    if (callback != null) {
                        callback.onReceived(map);
                    }

                    return;
                }

                // Reached when the result failed or the list was null; both give the caller null.
                if (callback != null) {
                    callback.onReceived(null);
                }
            }
        });
    }    
}
