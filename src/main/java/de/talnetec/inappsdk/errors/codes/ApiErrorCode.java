/*
 * Enumerates general API error codes, each bound to a fixed integer that getErrorCode returns.
 * Declaration order does not follow numeric order, so compare codes, not ordinals.
 */
package de.talnetec.inappsdk.errors.codes;

/**
 * This class contains error codes for general API errors
 */
public enum ApiErrorCode implements ErrorCode {
    API_KEY_MISSING(8100),
    APPLICATION_CONTEXT_MISSING(8110),
    EMAIL_MISSING(8300),
    EMAIL_INVALID(8310),
    USER_TOKEN_MISSING(8400),
    USER_TOKEN_INVALID(8410),
    PAYMENT_INSTRUMENTS_MISSING(8500),
    PAYMENT_INSTRUMENT_INVALID(8510),
    SERVER_COMMUNICATION_ERROR(8600),
    API_NOT_INITIALIZED(9000),
    /**
     * Zero is the only code outside the 8100 to 40000 span that the other constants use.
     */
    UNKNOWN_ERROR(0),
    GENERAL_ERROR(10000),
    NETWORK_ERROR(40000),
    UNEXPECTED_ERROR(10001);

    private final int code;

    private ApiErrorCode(int code) {
        this.code = code;
    }

    @Override
    public int getErrorCode() {
        return code;
    }
}
