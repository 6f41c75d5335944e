/*
 * Base runtime error that carries an ErrorCode alongside the usual message and cause. Its four
 * constructors mirror those of RuntimeException, and each also stores the code, which getErrorCode
 * unwraps to an int.
 */
package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is the superclass of all exception returned in failure() methods of callbacks.
 */
public class CallbackError extends RuntimeException {

    private ErrorCode errorCode;

    public CallbackError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public CallbackError(ErrorCode errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public CallbackError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    public CallbackError(ErrorCode errorCode,Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }

    /**
     * Returns the int held by the stored ErrorCode, not the ErrorCode object itself.
     */
    public int getErrorCode() {
        return errorCode.getErrorCode();
    }

}
