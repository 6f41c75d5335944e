package de.talnetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import de.talnetec.inappsdk.CreditCardPaymentInstrument;
import de.talnetec.inappsdk.PaymentInstrument;
import de.talnetec.inappsdk.SepaPaymentInstrument;
import de.talnetec.inappsdk.TalnetecApi;
import de.talnetec.inappsdk.TalnetecApiFactory;
import de.talnetec.inappsdk.TalnetecCommunicationService;
import de.talnetec.inappsdk.listeners.AddPaymentInstrumentListener;
import de.talnetec.inappsdk.listeners.GetPaymentInstrumentsListener;
import de.talnetec.inappsdk.listeners.RegistrationListener;
import de.talnetec.stub.PaymentBackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * What an integrating app does with the SDK, run under Robolectric against the backend stand-in:
 * register, create a user token with a card, add a SEPA account, list the use case.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    private static final String API_KEY = "example-api-key";
    private static final String USE_CASE = "shop";

    private TalnetecApi api;
    private String userToken;
    /**
     * Completion flag shared by the add and list steps; each step clears it first, because the
     * previous callback left it true.
     */
    private boolean done;

    @Test
    public void run() throws Exception {
        PaymentBackendStandIn standIn = new PaymentBackendStandIn(0, API_KEY);
        standIn.start();
        System.setProperty("talnetec.api.url", standIn.url());
        Application app = RuntimeEnvironment.getApplication();

        TalnetecApiFactory.registerWithAPIKey(app, API_KEY, new RegistrationListener() {
            @Override public void onRegistrationSuccessful(TalnetecApi talnetecApi) {
                System.out.println("onRegistrationSuccessful");
                api = talnetecApi;
            }
            @Override public void onRegistrationFailed(Throwable throwable) {
                System.out.println("onRegistrationFailed: " + throwable);
            }
        });
        // Only onRegistrationSuccessful sets api, so a failed registration ends in the 30 s
        // AssertionError rather than at the next call.
        runMainLooperUntil(() -> api != null);

        api.createUserTokenWithPaymentInstrument("jane@example.com",
                new CreditCardPaymentInstrument("4111111111111111", "Jane Doe", "12", "2030", "123"), USE_CASE,
                new PrintingAddListener());
        // Waits on userToken, not done: the token the next two calls need is set only on success,
        // so a failed creation also times out here.
        runMainLooperUntil(() -> userToken != null);

        // Cleared here because the creation callback already set it true; otherwise the wait below
        // would return at once.
        done = false;
        api.addPaymentInstrument(userToken, new SepaPaymentInstrument("DE89370400440532013000", "COBADEFFXXX"), USE_CASE,
                new PrintingAddListener());
        runMainLooperUntil(() -> done);

        done = false;
        api.getPaymentInstrumentsList(userToken, USE_CASE, new GetPaymentInstrumentsListener() {
            @Override public void onPaymentInstrumentsRetrieved(List<PaymentInstrument> paymentInstruments) {
                System.out.println("onPaymentInstrumentsRetrieved:");
                for (PaymentInstrument instrument : paymentInstruments) {
                    System.out.println("  " + instrument.getClass().getSimpleName() + " "
                            + instrument.getPaymentInstrumentIdentifier());
                }
                done = true;
            }
            @Override public void onPaymentInstrumentsRetrieveFailed(Throwable throwable) {
                System.out.println("onPaymentInstrumentsRetrieveFailed: " + throwable);
                done = true;
            }
        });
        runMainLooperUntil(() -> done);

        // The host's part: start the service the SDK asked for with each event.
        ServiceController<TalnetecCommunicationService> service =
                Robolectric.buildService(TalnetecCommunicationService.class).create();
        // Counts delivered starts; each intent gets the next start id, 1, 2, 3 and so on.
        int startId = 0;
        Intent intent;
        // getNextStartedService returns one recorded startService intent per call and null when
        // none are left, so this loop delivers them all in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // A final copy, because startId changes in the loop and a lambda may only capture an
        // effectively final variable; with three intents the wait needs three received events.
        final int events = startId;
        runMainLooperUntil(() -> standIn.receivedEvents().size() >= events);
        standIn.stop();
    }

    private class PrintingAddListener implements AddPaymentInstrumentListener {
        @Override public void onPaymentInstrumentAddedSuccessfully(String token) {
            System.out.println("onPaymentInstrumentAddedSuccessfully: user token " + token);
            userToken = token;
            done = true;
        }
        @Override public void onPaymentInstrumentAddFailed(Throwable throwable) {
            System.out.println("onPaymentInstrumentAddFailed: " + throwable);
            done = true;
        }
    }

    /**
     * Polls the condition for up to 30000 ms: each round first runs everything queued on the main
     * looper, so callbacks posted there are delivered, then sleeps 20 ms so work on other threads
     * can progress.
     */
    private static void runMainLooperUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no callback within 30 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
