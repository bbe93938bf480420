package com.zalvovan.columbus.sku;

/**
 * Template for building an IAP; create() only delegates to createIAP().
 */
public abstract class IAPFactory {
    public IAP create() {
        IAP iap = createIAP();
        return iap;
    }
    
    protected abstract IAP createIAP();
}
