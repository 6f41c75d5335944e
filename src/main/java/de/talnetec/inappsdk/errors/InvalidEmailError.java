package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class, and it is used in failure() methods of callbacks when:
 * <ul>
 *     <li>You are calling a function for e-mail validation and the e-mail provided is invalid</li>
 * </ul>
 */
public class InvalidEmailError extends CallbackError {
    /**
     * Every constructor passes its arguments to CallbackError unchanged; the type alone tells
     * callers the e-mail was invalid.
     */
    public InvalidEmailError(ErrorCode errorCode) {
        super(errorCode);
    }

    public InvalidEmailError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public InvalidEmailError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public InvalidEmailError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
