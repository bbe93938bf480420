package com.zalvovan.columbus.offer;

import com.zalvovan.columbus.Columbus;
import com.zalvovan.columbus.Offer;
import com.zalvovan.columbus.util.Utils;

/**
 * An offer of a tier above the first: shown (SHOW) as the next offer, or kept (HIDE) after the
 * user cancelled it, until its expiry.
 */
public final class StepOffer extends Offer {
    public enum OfferState { SHOW, HIDE }

    static final String BUTTON_OK = "OK";
    static final String BUTTON_CANCEL = "CANCEL";

    private OfferController controller;
    private OfferState offerState;
    private String impressTime = "";
    private String buttonType = "";
    private String clickTime = "";

    StepOffer(OfferController controller, OfferState state) {
        this.controller = controller;
        this.offerState = state;
    }

    public OfferState getOfferState() {
        return offerState;
    }

    void setOfferState(OfferState offerState) {
        this.offerState = offerState;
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
        controller.sendImpressLog(this, StepOffer.class.getName());
    }

    @Override
    public void onOk() {
        buttonType = BUTTON_OK;
        clickTime = Utils.getDateAndTimeUTC();
        controller.sendClickLog(this, StepOffer.class.getName());
    }

    @Override
    public void onPurchase(Columbus.NextOfferCallback callback) {
        controller.sendPurchaseLog(this, StepOffer.class.getName());
        controller.requestImmediateNextOffer(this, callback);
    }

    @Override
    public void onCancel(Columbus.KeptOfferCallback callback) {
        buttonType = BUTTON_CANCEL;
        clickTime = Utils.getDateAndTimeUTC();
        // 킵 오퍼로 바뀌기 전(N)에 클릭 로그를 보낸다.
        controller.sendClickLog(this, StepOffer.class.getName());
        controller.nextOfferToKeptOffer(this, callback);
    }
}
