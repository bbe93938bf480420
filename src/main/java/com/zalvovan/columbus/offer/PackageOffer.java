/*
 * Base for the offers OfferController builds. It holds the controller that made the offer, the
 * package-private setters the controller fills fields through, and the log state that user actions
 * record. Each action stamps its field and UTC time first and only then calls the controller.
 */
package com.zalvovan.columbus.offer;

import com.zalvovan.columbus.Columbus;
import com.zalvovan.columbus.Offer;
import com.zalvovan.columbus.util.Utils;

/**
 * What the first offer and the step offers share: the fields OfferController fills, the times and
 * button the logs read, and the actions that hand the offer to its controller under its own class
 * name.
 */
abstract class PackageOffer extends Offer {
    static final String BUTTON_OK = "OK";
    static final String BUTTON_CANCEL = "CANCEL";

    final OfferController controller;
    /**
     * These start as empty strings rather than null, so the getters return "" until the matching
     * action has run.
     */
    String impressTime = "";
    String buttonType = "";
    String clickTime = "";

    PackageOffer(OfferController controller) {
        this.controller = controller;
    }

    void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    void setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
    }

    void setItemID(String itemID) {
        this.itemID = itemID;
    }

    void setFirstOfferTime(String firstOfferTime) {
        this.firstOfferTime = firstOfferTime;
    }

    void setDisplayAmount(String displayAmount) {
        this.displayAmount = displayAmount;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImpressTime() {
        return impressTime;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getClickTime() {
        return clickTime;
    }

    @Override
    public void checkValid(CheckValidCallback callback) {
        controller.checkValid(this, callback);
    }

    @Override
    public void onImpress() {
        // The time is set before the controller call, so the impress log sees it.
        impressTime = Utils.getDateAndTimeUTC();
        controller.sendImpressLog(this, getClass().getName());
    }

    @Override
    public void onOk() {
        buttonType = BUTTON_OK;
        clickTime = Utils.getDateAndTimeUTC();
        controller.sendClickLog(this, getClass().getName());
    }

    @Override
    public void onPurchase(Columbus.NextOfferCallback callback) {
        // The purchase log is sent before the next offer is requested. getClass().getName() gives
        // the concrete subclass's name, not PackageOffer.
        controller.sendPurchaseLog(this, getClass().getName());
        controller.requestImmediateNextOffer(this, callback);
    }
}
