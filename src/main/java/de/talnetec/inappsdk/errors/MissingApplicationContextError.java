package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class, and it is used in failure() methods of callbacks when:
 *  <ul>
 *      <li>You did <b>not</b> provide an application context to the init() method</li>
 *  </ul>
 */
public class MissingApplicationContextError extends CallbackError {
    /**
     * Every constructor passes its arguments to CallbackError unchanged; the type alone signals
     * that init() received no application context.
     */
    public MissingApplicationContextError(ErrorCode errorCode) {
        super(errorCode);
    }

    public MissingApplicationContextError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public MissingApplicationContextError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public MissingApplicationContextError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
