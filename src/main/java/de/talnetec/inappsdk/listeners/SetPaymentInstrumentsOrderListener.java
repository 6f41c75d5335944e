/*
 * Callback pair for reordering instruments: success reports how many were ordered, failure the
 * Throwable.
 */
package de.talnetec.inappsdk.listeners;

public interface SetPaymentInstrumentsOrderListener {
    void onPaymentInstrumentsSetSuccessfully(final int numberOfOrderedInstruments);
    void onPaymentInstrumentsSetFailed(final Throwable throwable);
}
