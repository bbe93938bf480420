/*
 * Callbacks from the payment page host, each tagged with a fixed response code and label.
 */
package net.zalvovan.m.billing.neptune.helper;

public interface WvHelperListener {

    /**
     * Numeric codes run 0 to 4 in declaration order; getResponse gives the number, getMessage the
     * English label.
     */
    enum WvHelperResponse {
        INITIALIZE_OK(0, "initialized"),
        PAYMENT_COMPLETE(1, "payment complete"),
        PAYMENT_FINISH(2, "page loaded"),
        PAYMENT_ERROR(3, "page load failed"),
        PAYMENT_CANCEL(4, "payment canceled");

        private final int response;
        private final String message;

        WvHelperResponse(int response, String message) {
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

    /**
     * Called once per init, posted to the main thread.
     */
    void onInitialize(WvHelperResponse response, String message);

    void onPaymentComplete(WvHelperResponse response, String message);

    void onPaymentError(WvHelperResponse response, String message);

    void onPaymentFinish(WvHelperResponse response, String message);
}
