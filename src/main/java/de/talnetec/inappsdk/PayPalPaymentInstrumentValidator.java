/*
 * Validates a PayPal instrument by checking its auth token and bundling any failure into a
 * ValidationError.
 */
package de.talnetec.inappsdk;

import android.support.annotation.Nullable;

import de.talnetec.inappsdk.errors.ValidationError;
import de.talnetec.inappsdk.errors.causes.ErrorCause;
import de.talnetec.inappsdk.errors.causes.InvalidPayPalAuthToken;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.inappsdk.errors.codes.PaymentInstrumentErrorCode;

import java.util.ArrayList;
import java.util.List;

class PayPalPaymentInstrumentValidator implements Validator {

    /**
     * Collects error causes in a list so that further checks can add to it. Returns a
     * ValidationError with PAYMENT_INSTRUMENT_INVALID when any cause exists, and null otherwise.
     */
    Throwable validate(PayPalPaymentInstrument paymentInstrument) {

        List<ErrorCause> errorCauses = new ArrayList<>();

        ErrorCause errorCauseAuthToken = validateAuthToken(paymentInstrument.getAuthToken());
        if (errorCauseAuthToken != null) {
            errorCauses.add(errorCauseAuthToken);
        }
        if (!errorCauses.isEmpty()) {
            return new ValidationError(ApiErrorCode.PAYMENT_INSTRUMENT_INVALID, errorCauses);
        }
        return null;
    }

    /**
     * Validates a PayPal authentication token.
     *
     * @param authToken PayPal authentication token
     * @return ErrorCause if validation fails, else null
     */
    public ErrorCause validateAuthToken(@Nullable String authToken) {
        // Null and empty tokens get different codes, missing versus invalid. A blank token such as
        // " " is not empty, so it passes.
        if (null == authToken) {
            return new InvalidPayPalAuthToken(PaymentInstrumentErrorCode.PAYPAL_TOKEN_MISSING, "PayPal token missing");
        } else if (authToken.isEmpty()) {
            return new InvalidPayPalAuthToken(PaymentInstrumentErrorCode.PAYPAL_TOKEN_INVALID, "PayPal token invalid");
        }
        return null;
    }
}
