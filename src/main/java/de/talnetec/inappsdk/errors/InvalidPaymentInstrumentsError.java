package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class, and it is used in failure() methods of callbacks when:
 *  <ul>
 *      <li>You are calling a function for reordering payment instruments  and the list of payment instruments provided is invalid</li>
 *  </ul>
 */
public class InvalidPaymentInstrumentsError extends CallbackError {
    /**
     * Every constructor passes its arguments to CallbackError unchanged; the type alone tells
     * callers the instrument list was invalid.
     */
    public InvalidPaymentInstrumentsError(ErrorCode errorCode) {
        super(errorCode);
    }

    public InvalidPaymentInstrumentsError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public InvalidPaymentInstrumentsError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public InvalidPaymentInstrumentsError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
