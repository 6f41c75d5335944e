/*
 * Maps whatever a backend call threw onto the CallbackError a listener receives, and decides
 * whether the same call is worth repeating. Both methods read the same PapiError facts in the same
 * order: the network flag first, then whether a response exists.
 */
package de.talnetec.inappsdk;

import de.talnetec.inappsdk.errors.CallbackError;
import de.talnetec.inappsdk.errors.NetworkError;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.papi.PapiError;

/**
 * Turns what a backend call threw into what a listener gets, and tells whether it is worth trying
 * again.
 */
final class ErrorHelper {

    static CallbackError resolveError(Throwable throwable) {
        // An error that is already a CallbackError passes through unchanged, so resolving the same
        // error twice never wraps it again.
        if (throwable instanceof CallbackError) {
            return (CallbackError) throwable;
        }
        if (throwable instanceof PapiError) {
            PapiError papiError = (PapiError) throwable;
            // The network check comes before the response check, so a network failure that also
            // carries a response still resolves to NETWORK_ERROR.
            if (papiError.isNetworkError()) {
                return new NetworkError(ApiErrorCode.NETWORK_ERROR, papiError.getMessage(), papiError);
            }
            if (papiError.getResponse() != null) {
                return new CallbackError(ApiErrorCode.SERVER_COMMUNICATION_ERROR, papiError.getMessage(), papiError);
            }
        }
        // Any other throwable ends here, as does a PapiError with no network flag and a null
        // response; the original is handed to the new error as its third argument.
        return new CallbackError(ApiErrorCode.UNEXPECTED_ERROR, throwable.getMessage(), throwable);
    }

    /**
     * A network error or a 5xx status may pass later; anything else would fail again.
     */
    static boolean shouldRetry(Throwable throwable) {
        if (!(throwable instanceof PapiError)) {
            return false;
        }
        PapiError papiError = (PapiError) throwable;
        // Example: a response with status 503 gives true and one with 404 gives false; a null
        // response without the network flag also gives false.
        return papiError.isNetworkError()
                || (papiError.getResponse() != null && papiError.getResponse().getStatusCode() >= 500);
    }

    private ErrorHelper() {
    }
}
