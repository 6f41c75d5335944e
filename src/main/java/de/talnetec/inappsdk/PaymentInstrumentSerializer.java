/*
 * Writes a payment instrument to a JSON tree by handing it to a separate, default Gson instance.
 */
package de.talnetec.inappsdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Serializes PaymentInstrument object to JSON.
 */
class PaymentInstrumentSerializer implements JsonSerializer<PaymentInstrument> {

    @Override
    public JsonElement serialize(PaymentInstrument src, Type typeOfSrc, JsonSerializationContext context) {
        // A fresh Gson has no adapter registered for PaymentInstrument, so this call does not come
        // back into this serializer.
        Gson gson = new Gson();
        return gson.toJsonTree(src);
    }
}
