/*
 * Outcome reported to a purchase listener as a numeric code and message. It is built either from
 * one of the fixed NMIAPResponse values or from a raw code and message.
 */
package net.zalvovan.m.billing.neptune.refer;

public class NMIAPResult {

    /**
     * RESPONSE_OK is 0; the others follow as 1 to 4 in declaration order.
     */
    public enum NMIAPResponse {
        RESPONSE_OK(0, "OK"),
        PURCHASE_CANCELD(1, "purchase canceled"),
        PARAMETER_INVALIDATE(2, "invalid parameter"),
        MARKET_ERROR(3, "market error"),
        EXCEPTION_OCCURE(4, "exception occurred");

        private final int response;
        private final String message;

        NMIAPResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }
    }

    private final int response;
    private final String message;

    public NMIAPResult(NMIAPResponse response) {
        // Copies the enum's code and message, so the result keeps no reference to the enum and is
        // compared by getResponse.
        this(response.getResponse(), response.getMessage());
    }

    /** A result with the payment page's own code and message. */
    public NMIAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
