package com.zalvovan.columbus.offer;

import com.zalvovan.columbus.common.Environment;
import com.zalvovan.columbus.user.UserStateController;
import com.zalvovan.columbus.util.Utils;

/**
 * Local show-period check: a next offer is due once the user state is known, no kept offer is
 * still shown, and the show period after the last offer's expiry has passed (periods in seconds).
 */
public class UserStateOfferStrategy implements OfferStrategy {
    private UserStateController userStateController;
    private OfferController offerController;

    public UserStateOfferStrategy(UserStateController userStateController, OfferController offerController) {
        this.userStateController = userStateController;
        this.offerController = offerController;
    }

    @Override
    public boolean isOfferTime() {
        // Ignore-limit mode skips every check below.
        if (Environment.isIgnoreLimit()) {
            return true;
        }

        // No offer is due until the user state is known.
        if (!userStateController.isInitUserState()) {
            return false;
        }

        long currentTime = Utils.getCurrentTimeMillis();
        StepOffer keptOffer = offerController.getCurrentKeptOffer();
        FirstOffer firstOffer = offerController.getFirstOffer();

        if (keptOffer != null) {
            // 보유 오퍼가 아직 유효하면 다음 오퍼를 보여주지 않는다.
            if (currentTime <= keptOffer.getExpiresTime()) {
                return false;
            }
            // Example: expiry at 1,000,000 ms with a 3600 s period allows an offer only after
            // 4,600,000 ms.
            return currentTime > keptOffer.getExpiresTime() + Environment.getOfferPackageShowPeriod() * 1000L;
        }

        // The first offer's period applies only when there is no kept offer.
        if (firstOffer != null) {
            return currentTime > firstOffer.getExpiresTime() + Environment.getFirstOfferPackageShowPeriod() * 1000L;
        }

        // 아직 노출된 오퍼가 없음
        return true;
    }
}
