/*
 * Gson body for the add call: it serialises to the keys paymentInstrument and useCase, and both
 * values are fixed by the constructor, the only place that sets them.
 */
package de.talnetec.inappsdk;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for adding a payment instrument to a use case.
 */
class AddPaymentInstrumentRequestEntity {

    private static final String PARAM_PAYMENT_INSTRUMENT = "paymentInstrument";
    private static final String PARAM_USE_CASE = "useCase";

    @SerializedName(PARAM_PAYMENT_INSTRUMENT)
    private final PaymentInstrument paymentInstrument;

    @SerializedName(PARAM_USE_CASE)
    private final String useCase;

    AddPaymentInstrumentRequestEntity(PaymentInstrument paymentInstrument, String useCase) {
        this.paymentInstrument = paymentInstrument;
        this.useCase = useCase;
    }
}
