package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class, and it is used in failure() methods of callbacks when:
 * <ul>
 *     <li>You tried to load payment instruments for a given payment token, but the token provided is <code>null</code> or an empty string</li>
 * </ul>
 */
public class InvalidUserTokenError extends CallbackError {
    /**
     * Every constructor passes its arguments to CallbackError unchanged; the type alone tells
     * callers that the user token was rejected.
     */
    public InvalidUserTokenError(ErrorCode errorCode) {
        super(errorCode);
    }

    public InvalidUserTokenError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public InvalidUserTokenError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public InvalidUserTokenError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
