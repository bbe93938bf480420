/*
 * Chooses the IAP adapter that matches the billing library found at runtime: major version 4 or
 * above gets the V4 adapter, anything lower gets V3.
 */
package com.zalvovan.columbus.sku;

public class ZalvovanIAPAdapterFactory extends IAPFactory {
    @Override
    protected IAP createIAP() {
        IAP iap;
        String version = net.zalvovan.m.billing.raven.refer.IAP.getVersion();
        // Major version is the text before the first dot, so "4.2.1" gives 4; a non-numeric prefix
        // throws NumberFormatException.
        int majorVersion = Integer.parseInt(version.split("\\.")[0]);
        if (majorVersion >= 4) {
            iap = new ZalvovanIAPAdapterV4();
        } else {
            iap = new ZalvovanIAPAdapterV3();
        }
        return iap;
    }
}
