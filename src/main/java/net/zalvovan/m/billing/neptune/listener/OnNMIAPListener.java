package net.zalvovan.m.billing.neptune.listener;

import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;

/**
 * Receives the outcome of one purchase request.
 */
public interface OnNMIAPListener {
    /** @param purchase - the purchase when the result is RESPONSE_OK, else null */
    void onPurchase(NMIAPResult result, NMIAPPurchase purchase);
}
