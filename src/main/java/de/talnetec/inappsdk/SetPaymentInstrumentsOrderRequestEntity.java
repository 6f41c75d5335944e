package de.talnetec.inappsdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body for reordering the payment instruments
 */
class SetPaymentInstrumentsOrderRequestEntity {

    /**
     * Gson uses this as the JSON key, so the name must match what the server expects.
     */
    private static final String PARAM_PAYMENT_INSTRUMENTS = "paymentInstruments";

    /**
     * List of payment instruments. This list is sent in order to reorder the payment instruments
     */
    @SerializedName(PARAM_PAYMENT_INSTRUMENTS)
    private final List<PaymentInstrument> paymentInstruments;

    /**
     * Default constructor
     *
     * @param paymentInstruments - list if instruments to be sent. The order of this list will be used to set the order of the payment instruments
     */
    SetPaymentInstrumentsOrderRequestEntity(List<PaymentInstrument> paymentInstruments) {
        // The list is stored as given, so its order when Gson serializes it is the order sent.
        this.paymentInstruments = paymentInstruments;
    }

}
