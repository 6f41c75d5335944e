/*
 * Callback pair that reports whether removing an instrument from a use case succeeded or failed.
 */
package de.talnetec.inappsdk.listeners;

public interface RemovePaymentInstrumentFromUseCaseListener {
    void onPaymentInstrumentRemovedSuccessfully();
    void onPaymentInstrumentRemoveFailed(final Throwable throwable);
}
