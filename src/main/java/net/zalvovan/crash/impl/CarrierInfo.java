package net.zalvovan.crash.impl;

/**
 * A mobile network operator, shown as "MCC/MNC".
 */
class CarrierInfo {
    private final String mcc;
    private final String mnc;

    CarrierInfo(String mcc, String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    /**
     * The MCC "310" and MNC "260" give "310/260".
     */
    @Override
    public String toString() {
        return mcc + "/" + mnc;
    }
}
