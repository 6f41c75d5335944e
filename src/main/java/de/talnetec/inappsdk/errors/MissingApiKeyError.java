package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class, and it is used in failure() methods of callbacks when:
 *
 *  <ul>
 *      <li>You didn't provide an api key when initialising Talnetec SDK</li>
 *  </ul>
 */
public class MissingApiKeyError extends CallbackError {
    /**
     * Every constructor passes its arguments to CallbackError unchanged; the type alone signals
     * that no API key was given.
     */
    public MissingApiKeyError(ErrorCode errorCode) {
        super(errorCode);
    }

    public MissingApiKeyError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public MissingApiKeyError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public MissingApiKeyError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
