/*
 * Turns backend JSON for a payment instrument into the concrete subclass named by its "type"
 * field. It first reads only that field as a PaymentInstrumentType, then hands the whole JSON
 * object back to Gson with the matching subclass: DD becomes a debit card instrument, CC a credit
 * card one, SEPA a SEPA one and PAYPAL a PayPal one. A missing or unknown type gives null.
 */
package de.talnetec.inappsdk;

import android.support.annotation.Nullable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Used for proper handling of complex PaymentInstrument responses from backend.
 */
class PaymentInstrumentDeserializer implements JsonDeserializer<PaymentInstrument> {

    @Override
    public @Nullable PaymentInstrument deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        PaymentInstrument paymentInstrument;
        JsonObject jsonObj = json.getAsJsonObject();
        // getAsJsonObject throws if the element is not a JSON object, so the JSON must be an
        // object.
        PaymentInstrumentType paymentInstrumentType = context.deserialize(jsonObj.get(PaymentInstrument.PAYMENT_INSTRUMENT_TYPE), PaymentInstrumentType.class);

        // A missing or unknown type deserializes to null, which also yields a null instrument.
        if (paymentInstrumentType == null) {
            return null;
        }

        // Each case deserializes into a concrete subclass rather than PaymentInstrument. A
        // deserializer registered for PaymentInstrument.class applies only to that exact type, so
        // this call does not come back here.
        switch (paymentInstrumentType) {
            case DD:
                paymentInstrument = context.deserialize(json, DebitCardPaymentInstrument.class);
                break;
            case CC:
                paymentInstrument = context.deserialize(json, CreditCardPaymentInstrument.class);
                break;
            case SEPA:
                paymentInstrument = context.deserialize(json, SepaPaymentInstrument.class);
                break;
            case PAYPAL:
                paymentInstrument = context.deserialize(json, PayPalPaymentInstrument.class);
                break;
            // The default branch is reached only by a constant that has no case above.
            default:
                paymentInstrument = null;
        }

        return paymentInstrument;
    }
}
