/*
 * Subclass of CallbackError that adds no state or behaviour. Each constructor passes its arguments
 * straight to the matching CallbackError constructor, so callers can tell network failures apart
 * only by their type.
 */
package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class
 */
public class NetworkError extends CallbackError {

    public NetworkError(ErrorCode errorCode) {
        super(errorCode);
    }

    public NetworkError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public NetworkError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public NetworkError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
