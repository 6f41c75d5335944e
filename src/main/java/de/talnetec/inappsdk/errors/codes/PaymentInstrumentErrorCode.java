/*
 * Enumerates payment-instrument validation codes from 10100 to 10720, grouped by field in blocks
 * of fifty or a hundred. Where a field has a MISSING code, it is the lowest value in its group,
 * and the higher steps name specific failures. getErrorCode returns the bound integer.
 */
package de.talnetec.inappsdk.errors.codes;

/**
 * This class contains error codes for payment instrument errors
 */
public enum PaymentInstrumentErrorCode implements ErrorCode {
    CREDITCARD_NUMBER_MISSING(10100),
    CREDITCARD_NUMBER_INVALID_NON_EMPTY(10110),
    CREDITCARD_NUMBER_INVALID_CHARACTERS(10120),
    CREDITCARD_NUMBER_INVALID_LENGTH(10130),
    CREDITCARD_NUMBER_INVALID(10150),

    EXPIRY_DATE_MISSING(10500),
    EXPIRY_DATE_INVALID_CHARACTERS(10510),
    EXPIRY_DATE_INVALID_MONTH(10520),
    EXPIRY_DATE_INVALID_YEAR(10530),
    EXPIRY_DATE_PASSED(10540),

    CVV_MISSING(10600),
    CVV_INVALID_CHARACTERS(10610),
    CVV_INVALID_LENGTH(10620),

    CARD_HOLDER_MISSING(10700),
    CARD_HOLDER_INVALID_CHARACTERS(10710),
    CARD_HOLDER_INVALID_LENGTH(10720),

    /**
     * These account codes are declared after the 107xx codes but are numerically lower, so
     * declaration order does not follow code order.
     */
    ACCOUNT_NUMBER_MISSING(10400),
    ACCOUNT_NUMBER_INVALID_CHARACTERS(10410),
    ACCOUNT_NUMBER_INVALID_LENGTH(10420),

    ROUTING_NUMBER_MISSING(10450),
    ROUTING_NUMBER_INVALID(10460),
    ROUTING_NUMBER_INVALID_LENGTH(10470),

    SEPA_IBAN_MISSING(10200),
    SEPA_IBAN_INVALID_LENGTH(10210),
    SEPA_IBAN_INVALID_CHARCATERS(10220),
    SEPA_IBAN_NOT_UPPERCASE(10230),
    SEPA_IBAN_INVALID(10240),
    /**
     * BIC has no MISSING code; only length and general validity failures are defined for it.
     */
    SEPA_BIC_INVALID_LENGTH(10270),
    SEPA_BIC_INVALID(10280),
    PAYPAL_TOKEN_MISSING(10300),
    PAYPAL_TOKEN_INVALID(10310);

    private final int code;

    private PaymentInstrumentErrorCode(int code) {
        this.code = code;
    }

    @Override
    public int getErrorCode() {
        return code;
    }
}
