/*
 * Shared fixture for the SDK tests. Before each test it starts a PaymentBackendStandIn on a new
 * port, sets talnetec.api.url to it and leaves the registered TalnetecApi in api; after each test
 * it stops the server. The helpers wrap each asynchronous SDK call in a Recorder and keep running
 * the main looper, where the SDK delivers its callbacks, until the Recorder has a result.
 */
package de.talnetec.inappsdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import de.talnetec.inappsdk.listeners.AddPaymentInstrumentListener;
import de.talnetec.inappsdk.listeners.DisablePaymentInstrumentListener;
import de.talnetec.inappsdk.listeners.GetPaymentInstrumentsListener;
import de.talnetec.inappsdk.listeners.RegistrationListener;
import de.talnetec.inappsdk.listeners.RemovePaymentInstrumentFromUseCaseListener;
import de.talnetec.inappsdk.listeners.SetPaymentInstrumentsOrderListener;
import de.talnetec.stub.PaymentBackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the backend stand-in on a free loopback port, points the SDK at it and registers.
 */
abstract class SdkTestBase {

    static final String API_KEY = "test-api-key";
    static final String USE_CASE = "shop";

    Application app;
    PaymentBackendStandIn standIn;
    TalnetecApi api;

    @Before
    public void startStandInAndRegister() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port;
        // Port 0 is used only to learn a free port number; the socket is closed again so the
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        standIn = new PaymentBackendStandIn(port, API_KEY);
        standIn.start();
        // Must happen before registering, since RestAdapters reads this property each time it
        // builds an adapter.
        System.setProperty("talnetec.api.url", standIn.url());
        Recorder registration = new Recorder();
        TalnetecApiFactory.registerWithAPIKey(app, API_KEY, registration);
        // The registration result is the TalnetecApi that every test calls.
        api = (TalnetecApi) registration.await();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    static CreditCardPaymentInstrument validCard() {
        // The card added by every createUserToken call; JobsTest also checks these values after a
        // Parcel round trip.
        return new CreditCardPaymentInstrument("4111111111111111", "Jane Doe", "12", "2030", "123");
    }

    String createUserToken(String email) throws Exception {
        Recorder created = new Recorder();
        api.createUserTokenWithPaymentInstrument(email, validCard(), USE_CASE, created);
        // The token is the creation's result.
        return (String) created.await();
    }

    @SuppressWarnings("unchecked")
    List<PaymentInstrument> list(String userToken, String useCase) throws Exception {
        Recorder listed = new Recorder();
        api.getPaymentInstrumentsList(userToken, useCase, listed);
        // Unchecked, because Recorder stores every result as Object.
        return (List<PaymentInstrument>) listed.await();
    }

    /**
     * The next intent the SDK started for the given service, skipping others.
     */
    Intent nextStartedService(Class<?> service) {
        Intent intent;
        // Reading a started intent also removes it, so intents skipped here for other services are
        // no longer available to later calls.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    static void runMainLooperUntil(Callable<Boolean> condition) throws Exception {
        // Thirty-second deadline, measured on the wall clock.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 30 s");
            }
            // Idling runs what has been posted so far, and the short sleep gives background
            // threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Every listener of the SDK in one: records the result or the error, and whether the callback
     * came on the main thread.
     */
    static class Recorder implements RegistrationListener, AddPaymentInstrumentListener, GetPaymentInstrumentsListener,
            SetPaymentInstrumentsOrderListener, DisablePaymentInstrumentListener, RemovePaymentInstrumentFromUseCaseListener {
        /**
         * Volatile so the polling loop sees writes made on any thread.
         */
        volatile boolean done;
        volatile boolean onMainThread;
        volatile Object result;
        volatile Throwable error;

        private void succeed(Object value) {
            result = value;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            // done is written last, so once the loop sees it, the result and the thread flag are
            // already set.
            done = true;
        }

        private void failWith(Throwable throwable) {
            error = throwable;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        /**
         * Runs the main looper until the callback came; returns the result, failing on an error.
         */
        Object await() throws Exception {
            runMainLooperUntil(() -> done);
            // An error delivered instead of a result fails here, with this message.
            assertNull("callback failed", error);
            // A successful callback that did not arrive on the main thread fails the test.
            assertTrue(onMainThread);
            return result;
        }

        /**
         * Runs the main looper until the callback came; returns the error.
         */
        Throwable awaitError() throws Exception {
            runMainLooperUntil(() -> done);
            // Unlike await, this does not check which thread the error callback came on.
            assertTrue("expected a failure, got " + result, error != null);
            return error;
        }

        @Override public void onRegistrationSuccessful(TalnetecApi talnetecApi) { succeed(talnetecApi); }
        @Override public void onRegistrationFailed(Throwable throwable) { failWith(throwable); }
        @Override public void onPaymentInstrumentAddedSuccessfully(String paymentInstrumentId) { succeed(paymentInstrumentId); }
        @Override public void onPaymentInstrumentAddFailed(Throwable throwable) { failWith(throwable); }
        @Override public void onPaymentInstrumentsRetrieved(List<PaymentInstrument> paymentInstruments) { succeed(paymentInstruments); }
        @Override public void onPaymentInstrumentsRetrieveFailed(Throwable throwable) { failWith(throwable); }
        @Override public void onPaymentInstrumentsSetSuccessfully(int numberOfOrderedInstruments) { succeed(numberOfOrderedInstruments); }
        @Override public void onPaymentInstrumentsSetFailed(Throwable throwable) { failWith(throwable); }
        /**
         * Callbacks that carry no value record true, so await still returns something other than
         * null.
         */
        @Override public void onPaymentInstrumentDisabledSuccessfully() { succeed(true); }
        @Override public void onPaymentInstrumentDisableFailed(Throwable throwable) { failWith(throwable); }
        @Override public void onPaymentInstrumentRemovedSuccessfully() { succeed(true); }
        @Override public void onPaymentInstrumentRemoveFailed(Throwable throwable) { failWith(throwable); }
    }
}
