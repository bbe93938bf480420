/*
 * Fetches store SKUs through the billing library's SkuData-based API and turns the returned items
 * into IAPSku objects keyed by item ID. requestSkuMap sends the request with an OnSkuListener that
 * builds the map and passes it to SkuCallback, or passes null when the result failed or the list
 * is null. setSkuZone hands the zone straight to the library's static setter.
 */
package com.zalvovan.columbus.sku;

import android.content.Context;

import com.zalvovan.columbus.common.Environment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.SkuData;

public class ZalvovanIAPAdapterV4 extends IAP {
    @Override
    public void setSkuZone(String zone) {
        net.zalvovan.m.billing.raven.refer.IAP.setSkuZone(zone);
    }
    
    @Override
    public void requestSkuMap(Context context, String gameCode, String countryCode, final SkuCallback callback) {
        // The SkuData constructor takes the country code first, then the game code.
        SkuData reqSkuData = new SkuData(countryCode, gameCode);
        net.zalvovan.m.billing.raven.refer.IAP.skuList(context, reqSkuData, new OnSkuListener() {
            @Override
            public void onSkuList(IAPResult result, List<net.zalvovan.m.billing.raven.refer.IAPSku> list) {
                Environment.testLog("[Columbus] IAP.skuList result: " + result.isSuccess());
                if (result.isSuccess() && list != null) {
                    Map<String, IAPSku> map = new HashMap<String, IAPSku>();

                    for (net.zalvovan.m.billing.raven.refer.IAPSku skuItem : list) {
                        IAPSku sku = new IAPSku();
                        sku.setDispAmount(skuItem.getDispAmount());
                        sku.setDispName(skuItem.getDispName());
                        sku.setItemId(skuItem.getItemId());
                        // Duplicate item IDs overwrite earlier entries, so the last item in the
                        // list wins.
                        map.put(skuItem.getItemId(), sku);
                    }

                    if (callback != null) {
                        callback.onReceived(map);
                    }

                    return;
                }

                // Failed result or null list: the caller gets null instead of a map.
                if (callback != null) {
                    callback.onReceived(null);
                }
            }
        });
    }
}
