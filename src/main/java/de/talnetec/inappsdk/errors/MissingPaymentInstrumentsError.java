package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class, and it is used in failure() methods of callbacks when:
 *  <ul>
 *      <li>You are calling a function for reordering payment instruments but you have passed a null list of accounts</li>
 *      <li>You are calling a function for reordering payment instruments but you have passed an empty list of accounts</li>
 *  </ul>
 */
public class MissingPaymentInstrumentsError extends CallbackError {
    /**
     * Every constructor passes its arguments to CallbackError unchanged; the type alone signals
     * that the reorder list was null or empty.
     */
    public MissingPaymentInstrumentsError(ErrorCode errorCode) {
        super(errorCode);
    }

    public MissingPaymentInstrumentsError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public MissingPaymentInstrumentsError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public MissingPaymentInstrumentsError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
