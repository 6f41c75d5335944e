package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.codes.ErrorCode;

/**
 * This class is a sublass af the CallbackError class, and it is used in failure() methods of callbacks when:
 * <ul>
 *     <li>You are calling a save card or check e-mail function, but you haven't provided any e-mail address</li>
 * </ul>
 */
public class MissingEmailError extends CallbackError {
    /**
     * Every constructor passes its arguments to CallbackError unchanged; the type alone signals
     * that no e-mail address was supplied.
     */
    public MissingEmailError(ErrorCode errorCode) {
        super(errorCode);
    }

    public MissingEmailError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public MissingEmailError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public MissingEmailError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }
}
