/*
 * Declares the six payment-instrument operations an integrator calls on the instance handed out by
 * registration. Each operation reports its result through the listener it is given, and five of
 * them take a use case that scopes the instruments.
 */
package de.talnetec.inappsdk;

import de.talnetec.inappsdk.listeners.AddPaymentInstrumentListener;
import de.talnetec.inappsdk.listeners.DisablePaymentInstrumentListener;
import de.talnetec.inappsdk.listeners.GetPaymentInstrumentsListener;
import de.talnetec.inappsdk.listeners.RemovePaymentInstrumentFromUseCaseListener;
import de.talnetec.inappsdk.listeners.SetPaymentInstrumentsOrderListener;

import java.util.List;

/**
 * Talnetec SDK Main API
 *
 */
public interface TalnetecApi {

    /**
     * Obtains a user token for the email and then adds the instrument under it. On success the new
     * token is reported through the add listener.
     */
    void createUserTokenWithPaymentInstrument(String email, PaymentInstrument paymentInstrument, String useCase, AddPaymentInstrumentListener listener);

    void addPaymentInstrument(String userToken, PaymentInstrument paymentInstrument, String useCase, AddPaymentInstrumentListener listener);

    void getPaymentInstrumentsList(String userToken, String useCase, GetPaymentInstrumentsListener listener);

    /**
     * The order of the given list becomes the new order. Only each instrument's identifier and
     * list position are sent.
     */
    void setPaymentInstrumentsOrder(String userToken, String useCase, List<PaymentInstrument> paymentInstruments, SetPaymentInstrumentsOrderListener listener);

    void disablePaymentInstrument(String userToken, PaymentInstrument paymentInstrument, DisablePaymentInstrumentListener listener);

    void removePaymentInstrumentFromUseCase(String userToken, PaymentInstrument paymentInstrument, String useCase, RemovePaymentInstrumentFromUseCaseListener listener);

}
