/*
 * Callback pair for adding a payment instrument: success receives the instrument id, failure the
 * Throwable.
 */
package de.talnetec.inappsdk.listeners;

public interface AddPaymentInstrumentListener {
    void onPaymentInstrumentAddedSuccessfully(final String paymentInstrumentId);
    void onPaymentInstrumentAddFailed(final Throwable throwable);
}
