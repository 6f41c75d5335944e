/*
 * CallbackError that can also hold a list of ErrorCause objects, so one failure can report several
 * problems, such as the IBAN and BIC causes gathered by the SEPA validator.
 */
package de.talnetec.inappsdk.errors;

import de.talnetec.inappsdk.errors.causes.ErrorCause;
import de.talnetec.inappsdk.errors.codes.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a sublass af the CallbackError class
 */
public class ValidationError extends CallbackError {

    /**
     * Starts empty, so the constructors that take no list still give getErrorCauses an empty list
     * rather than null.
     */
    private List<ErrorCause> errorCauses = new ArrayList<>();

    public ValidationError(ErrorCode errorCode) {
        super(errorCode);
    }

    public ValidationError(ErrorCode errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }

    public ValidationError(ErrorCode errorCode, String detailMessage, Throwable throwable) {
        super(errorCode, detailMessage, throwable);
    }

    public ValidationError(ErrorCode errorCode, Throwable throwable) {
        super(errorCode, throwable);
    }

    public ValidationError(ErrorCode errorCode, List<ErrorCause> errorCauses) {
        super(errorCode);

        // A null list leaves the causes empty. A given list is copied in, so later changes to it
        // do not alter this error.
        if (errorCauses != null) {
            this.errorCauses.addAll(errorCauses);
        }
    }

    public List<ErrorCause> getErrorCauses() {
        return errorCauses;
    }
}
