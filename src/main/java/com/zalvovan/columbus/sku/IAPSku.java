package com.zalvovan.columbus.sku;

/**
 * Display data of one store item, keyed by its item ID in the SKU map.
 */
public class IAPSku {
    /**
     * All three fields are null until set.
     */
    private String itemId;
    private String dispName;
    private String dispAmount;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getDispName() {
        return dispName;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public String getDispAmount() {
        return dispAmount;
    }

    public void setDispAmount(String dispAmount) {
        this.dispAmount = dispAmount;
    }
}
