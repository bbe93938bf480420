package com.zalvovan.columbus.offer;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.columbus.Columbus;
import com.zalvovan.columbus.Offer;
import com.zalvovan.columbus.util.Utils;

/**
 * The account's first offer (tier -1). It is never kept, so cancelling it leaves no kept offer.
 */
public final class FirstOffer extends Offer {
    private OfferController controller;
    private String impressTime = "";
    private String buttonType = "";
    private String clickTime = "";

    FirstOffer(OfferController controller) {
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
        impressTime = Utils.getDateAndTimeUTC();
        controller.sendImpressLog(this, FirstOffer.class.getName());
    }

    @Override
    public void onOk() {
        buttonType = StepOffer.BUTTON_OK;
        clickTime = Utils.getDateAndTimeUTC();
        controller.sendClickLog(this, FirstOffer.class.getName());
    }

    @Override
    public void onPurchase(Columbus.NextOfferCallback callback) {
        controller.sendPurchaseLog(this, FirstOffer.class.getName());
        controller.requestImmediateNextOffer(this, callback);
    }

    @Override
    public void onCancel(final Columbus.KeptOfferCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(null);
            }
        });
    }
}
