package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class, and it is used in failure() methods of callbacks when:
 *  <ul>
 *      <li>You tried to save an invalid payment instrument, but using the wrong use-case</li>
 *      <li>You tried to update the order of the payment instruments by passing a valid list, but by using the wrong use-case</li>
 *  </ul>
 */
public class InvalidUseCaseError extends CallbackError {
    /**
     * Every constructor passes its arguments to CallbackError unchanged; the type alone tells
     * callers that the wrong use-case was chosen.
     */
    public InvalidUseCaseError(ErrorCode errorCode) {
        super(errorCode);
    }

    public InvalidUseCaseError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public InvalidUseCaseError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public InvalidUseCaseError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
