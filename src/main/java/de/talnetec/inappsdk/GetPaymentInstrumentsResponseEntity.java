/*
 * Gson-mapped response body carrying the list of payment instruments read from the JSON key
 * paymentInstruments.
 */
package de.talnetec.inappsdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class GetPaymentInstrumentsResponseEntity extends ResponseEntity {

    private static final String PARAM_PAYMENT_INSTRUMENTS = "paymentInstruments";

    /**
     * The annotation fixes the JSON key, so renaming the field does not change the wire format.
     */
    @SerializedName(PARAM_PAYMENT_INSTRUMENTS)
    private List<PaymentInstrument> paymentInstruments;

    public GetPaymentInstrumentsResponseEntity(List<PaymentInstrument> paymentInstruments) {
        this.paymentInstruments = paymentInstruments;
    }

    public List<PaymentInstrument> getPaymentInstruments() {
        return paymentInstruments;
    }
}
