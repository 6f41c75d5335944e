package de.talnetec.inappsdk;

/**
 * Helper type providing information about payment instrument type.
 *
 */
public enum PaymentInstrumentType {

    /**
     * Credit Card payment
     */
    CC,
    /**
     * Debit Card payment
     */
    DD,
    /**
     * SEPA payment
     */
    SEPA,
    /**
     * PayPal payment
     */
    PAYPAL
}
