package net.zalvovan;

/**
 * The outcome the SDK hands to its listeners: 0 is success; 0x10002 an error, 0x20001 a cancel,
 * 0x30001-0x30005 the sign-in failures. Codes from Google Play services keep their own domain.
 */
public class Result {
    public static final String ZALVOVAN_DOMAIN = "ZALVOVAN_DOMAIN";

    private final String domain;
    private final int code;
    private final String message;

    public Result(int code, String message) {
        // A code without a domain belongs to the SDK's own domain.
        this(ZALVOVAN_DOMAIN, code, message);
    }

    public Result(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success, whatever the domain.
        return code == 0;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "(" + domain + ", " + code + ", " + message + ")";
    }
}
