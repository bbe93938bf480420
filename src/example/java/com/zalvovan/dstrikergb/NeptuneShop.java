/*
 * Starts an in-app purchase as soon as the screen is created. onCreate initializes billing, asks
 * for one product, and closes the screen once the listener reports how the purchase ended.
 */
package com.zalvovan.dstrikergb;

import android.os.Bundle;

import net.zalvovan.m.billing.neptune.impl.NMIAPActivity;
import net.zalvovan.m.billing.neptune.listener.OnNMIAPListener;
import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;

/** The start example's purchase screen: the short subclass that the neptune module is made for. */
public class NeptuneShop extends NMIAPActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialization is called before purchase. Its return value is only printed, never
        // checked.
        System.out.println("neptune: initializeIAP " + initializeIAP("dstriker", true));
        purchase(1001, "{\"productId\":\"gem_100\",\"landscape\":true}", new OnNMIAPListener() {
            @Override
            public void onPurchase(NMIAPResult result, NMIAPPurchase purchase) {
                System.out.println("neptune: onPurchase " + result.getResponse() + " " + result.getMessage());
                finish();
            }
        });
    }
}
