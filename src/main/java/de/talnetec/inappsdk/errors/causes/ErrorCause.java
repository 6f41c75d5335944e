/*
 * Pairs an ErrorCode with a message for one rejected field. Callers read the code as a plain int,
 * so JobsTest compares it with an ErrorCode's getErrorCode().
 */
package de.talnetec.inappsdk.errors.causes;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * One reason why a locally validated field was rejected. Superclass of the Invalid* causes.
 */
public class ErrorCause {

    private final ErrorCode errorCode;
    private final String errorMessage;

    public ErrorCause(final ErrorCode errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns the numeric value of the code, as CallbackError does.
     */
    public int getErrorCode() {
        // Throws NullPointerException if the cause was built with a null code.
        return errorCode.getErrorCode();
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
