package de.talnetec.inappsdk;

import de.talnetec.inappsdk.errors.causes.ErrorCause;

/**
 * Result for local validation, which contains an error cause, or null if the data is valid
 */
public class ValidationResult {

    /**
     * The error cause. If this is null, the data is valid. If it isn't, something is wrong with the data
     */
    private final ErrorCause errorCause;

    /**
     * Default constructor
     * @param errorCause the error cause. If this is null, the data is valid. If it isn't, something is wrong with the data
     */
    public ValidationResult(ErrorCause errorCause) {
        // A null cause is how a valid result is represented.
        this.errorCause = errorCause;
    }

    /**
     * @return the error cause. If this is null, the data is valid. If it isn't, something is wrong with the data
     */
    public ErrorCause getErrorCause() {
        return errorCause;
    }

    /**
     *
     * @return {@code true} if the data that was validated is valid, or {@code false} in case it isn't
     */
    public boolean isValid() {
        // Validity is derived from the cause, so the two can never disagree.
        return null == errorCause;
    }
}
