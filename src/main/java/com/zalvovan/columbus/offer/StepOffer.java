package com.zalvovan.columbus.offer;

import com.zalvovan.columbus.Columbus;
import com.zalvovan.columbus.util.Utils;

/**
 * An offer of a tier above the first: shown (SHOW) as the next offer, or kept (HIDE) after the
 * user cancelled it, until its expiry.
 */
public final class StepOffer extends PackageOffer {
    /**
     * SHOW is a next offer on screen; HIDE is a kept one.
     */
    public enum OfferState { SHOW, HIDE }

    private OfferState offerState;

    StepOffer(OfferController controller, OfferState state) {
        super(controller);
        this.offerState = state;
    }

    public OfferState getOfferState() {
        return offerState;
    }

    void setOfferState(OfferState offerState) {
        this.offerState = offerState;
    }

    @Override
    public void onCancel(Columbus.KeptOfferCallback callback) {
        // Set first, so the click log records CANCEL and its time.
        buttonType = BUTTON_CANCEL;
        clickTime = Utils.getDateAndTimeUTC();
        // The click log goes out while the offer is still shown (type N), before it is kept.
        controller.sendClickLog(this, StepOffer.class.getName());
        controller.nextOfferToKeptOffer(this, callback);
    }
}
