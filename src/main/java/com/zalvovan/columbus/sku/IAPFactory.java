/*
 * Template factory: create() simply returns whatever the subclass's createIAP() builds.
 */
package com.zalvovan.columbus.sku;

public abstract class IAPFactory {
    public IAP create() {
        return createIAP();
    }
    
    protected abstract IAP createIAP();
}
