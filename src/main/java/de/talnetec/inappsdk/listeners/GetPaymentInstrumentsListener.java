/*
 * Callback pair for fetching payment instruments: success delivers the retrieved list, and failure
 * delivers the Throwable that stopped retrieval.
 */
package de.talnetec.inappsdk.listeners;

import de.talnetec.inappsdk.PaymentInstrument;

import java.util.List;

public interface GetPaymentInstrumentsListener {
    void onPaymentInstrumentsRetrieved(final List<PaymentInstrument> paymentInstruments);
    void onPaymentInstrumentsRetrieveFailed(final Throwable throwable);
}
