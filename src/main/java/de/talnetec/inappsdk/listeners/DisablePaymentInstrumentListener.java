/*
 * Callback pair that reports whether disabling a payment instrument succeeded or failed with a
 * Throwable.
 */
package de.talnetec.inappsdk.listeners;

public interface DisablePaymentInstrumentListener {
    void onPaymentInstrumentDisabledSuccessfully();
    void onPaymentInstrumentDisableFailed(final Throwable throwable);
}
