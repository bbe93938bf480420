package net.zalvovan.m.billing.neptune.helper;

public class DeviceInfo {
    /**
     * Null when the SIM gives no number or reading it is not permitted.
     */
    private final String phoneNumber;

    DeviceInfo(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The line's phone number as the SIM gives it (e.g. "+821012345678"), or null. */
    public String getPhoneNumber() {
        return phoneNumber;
    }
}
