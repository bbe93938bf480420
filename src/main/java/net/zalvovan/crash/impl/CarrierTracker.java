package net.zalvovan.crash.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile network operator the device is on.
 */
class CarrierTracker {
    private static final CarrierTracker INSTANCE = new CarrierTracker();

    static CarrierTracker getInstance() {
        return INSTANCE;
    }

    /** The operator's MCC and MNC, or null when the device is on no mobile network. */
    CarrierInfo getCarrier() {
        TelephonyManager telephony = (TelephonyManager) GameCodeManager.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = (telephony == null) ? null : telephony.getNetworkOperator();
        // The operator is the MCC's three digits then the MNC. It is empty off a mobile network,
        // and under four characters it can't hold both.
        if (operator == null || operator.length() < 4) {
            return null;
        }
        // "310260" splits into MCC "310" and MNC "260".
        return new CarrierInfo(operator.substring(0, 3), operator.substring(3));
    }
}
