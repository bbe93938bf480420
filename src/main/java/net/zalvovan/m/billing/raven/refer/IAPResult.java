/*
 * Wraps a numeric response code and its message; the enum supplies the known codes, while the int
 * constructor accepts any pair.
 */
package net.zalvovan.m.billing.raven.refer;

/**
 * The outcome of a billing call: a response code and its message. Only RESPONSE_OK is a success.
 */
public class IAPResult {

	public enum IAPResponse {
		RESPONSE_OK(0, "OK"),
		PURCHASE_CANCELD(1, "purchase canceled"),
		PARAMETER_INVALIDATE(2, "invalid parameter"),
		INITIALIZE_FAIL(3, "initialize failed"),
		EXCEPTION_OCCURE(4, "exception occurred"),
		MARKET_ERROR(5, "store error"),
		BILL_REGIST_ERROR(6, "regist error"),
		BILL_SERVER_ERROR(7, "server error"),
		BILL_VERIFY_ERROR(8, "verify error");

		private final int response;
		private final String message;

		IAPResponse(int response, String message) {
			this.response = response;
			this.message = message;
		}

		public int getResponse() {
			return response;
		}

		/**
		 * Linear search over the values; an unlisted code such as 9 gives "unknown response 9".
		 */
		public static String getMessage(int response) {
			for (IAPResponse value : values()) {
				if (value.response == response) return value.message;
			}
			return "unknown response " + response;
		}
	}

	private final int response;
	private final String message;

	public IAPResult(IAPResponse response) {
		// Copies the constant's code and its message text.
		this(response.getResponse(), response.message);
	}

	public IAPResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		// Success means code 0 whatever the message, so an int-built result with 0 also counts.
		return response == IAPResponse.RESPONSE_OK.getResponse();
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}
}
