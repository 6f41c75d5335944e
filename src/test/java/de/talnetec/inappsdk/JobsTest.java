/*
 * Runs each public SDK operation end to end under Robolectric, against the PaymentBackendStandIn
 * server that SdkTestBase starts and registers with. Each test calls one operation through a
 * Recorder, then checks the backend's state with a fresh list call. Callbacks are delivered on the
 * main looper, so Recorder's await methods keep idling it until the result arrives. Jobs that run
 * in services are checked by taking the started intent from the shadow application and driving the
 * service by hand. The last test uses PapiRestAdapter directly against small local HTTP servers.
 */
package de.talnetec.inappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import de.talnetec.inappsdk.errors.MissingApiKeyError;
import de.talnetec.inappsdk.errors.MissingApplicationContextError;
import de.talnetec.inappsdk.errors.ValidationError;
import de.talnetec.inappsdk.errors.causes.ErrorCause;
import de.talnetec.inappsdk.errors.codes.PaymentInstrumentErrorCode;
import de.talnetec.papi.PapiHttpMethod;
import de.talnetec.papi.PapiMultipartTypedOutput;
import de.talnetec.papi.PapiRequestCandidate;
import de.talnetec.papi.PapiResponse;
import de.talnetec.papi.PapiRestAdapter;
import de.talnetec.papi.PapiTypedByteArray;
import de.talnetec.papi.PapiTypedOutput;
import de.talnetec.papi.PapiTypedString;

import com.sun.net.httpserver.HttpServer;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One test for each job of the SDK, run as an app runs it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends SdkTestBase {

    @Test
    public void registrationKeepsTheBackendsCardBrandsAndChecksItsArguments() throws Exception {
        // The file already exists right after setUp, so registration itself stored the brand table
        // in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "card_brands.json").exists());
        // 9... is a brand only the stand-in's table knows, one without a CVV
        String userToken = createUserToken("brands@example.com");
        Recorder added = new Recorder();
        // The card is built with a null CVV, and the add must still succeed.
        api.addPaymentInstrument(userToken, new CreditCardPaymentInstrument("9000000000000001", "Jane Doe", "12", "2030", null), USE_CASE, added);
        // A successful add reports the user token as its result, even though the listener method's
        // parameter is named paymentInstrumentId.
        assertEquals(userToken, added.await());

        Recorder noContext = new Recorder();
        // A null context is reported to the listener as MissingApplicationContextError and is not
        // thrown to the caller.
        TalnetecApiFactory.registerWithAPIKey(null, API_KEY, noContext);
        assertTrue(noContext.awaitError() instanceof MissingApplicationContextError);
        Recorder noKey = new Recorder();
        // An empty key is refused the same way, as MissingApiKeyError.
        TalnetecApiFactory.registerWithAPIKey(app, "", noKey);
        assertTrue(noKey.awaitError() instanceof MissingApiKeyError);
        // without a listener the failure has nobody to go to, and must not crash the main thread
        TalnetecApiFactory.registerWithAPIKey(null, API_KEY, null);
        // The sleep gives any background work time to post its failure, and idling the looper then
        // runs that post; an exception thrown there would fail the test.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createUserTokenWithPaymentInstrument() throws Exception {
        String userToken = createUserToken("jane@example.com");
        assertNotNull(userToken);
        // Creating a token again for the same email returns the same token, and each creation adds
        // validCard again.
        assertEquals(userToken, createUserToken("jane@example.com"));
        // So after two creations the list holds two instruments.
        assertEquals(2, list(userToken, USE_CASE).size());
    }

    @Test
    public void addEachKindOfPaymentInstrumentAfterTheLocalCheck() throws Exception {
        String userToken = userWithFourInstruments("add@example.com");
        Recorder refused = new Recorder();
        // This card's number differs from validCard's in the last digit, and its CVV has only two
        // digits; both fields are refused.
        api.addPaymentInstrument(userToken, new CreditCardPaymentInstrument("4111111111111112", "Jane Doe", "12", "2030", "12"), USE_CASE, refused);
        List<Integer> codes = new ArrayList<>();
        // The cast also checks that a local refusal arrives as a ValidationError. Its causes are
        // collected in the order they come.
        for (ErrorCause cause : ((ValidationError) refused.awaitError()).getErrorCauses()) {
            codes.add(cause.getErrorCode());
        }
        // The expected list fixes that order: the number's cause first, then the CVV's.
        assertEquals(Arrays.asList(PaymentInstrumentErrorCode.CREDITCARD_NUMBER_INVALID.getErrorCode(),
                PaymentInstrumentErrorCode.CVV_INVALID_LENGTH.getErrorCode()), codes);
        // Still four instruments, so the refused card was not stored.
        assertEquals(4, list(userToken, USE_CASE).size());
    }

    @Test
    public void anAddWithoutNetworkIsUploadedByPaymentInstrumentService() throws Exception {
        String userToken = createUserToken("offline@example.com");
        // With the server stopped the backend cannot be reached, yet the add below still reports
        // success at once and hands the upload to PaymentInstrumentService.
        standIn.stop();
        Recorder added = new Recorder();
        api.addPaymentInstrument(userToken, new SepaPaymentInstrument("DE89370400440532013000", "COBADEFFXXX"), USE_CASE, added);
        assertEquals(userToken, added.await());
        // The intent is only recorded by the shadow application; nothing runs the service until
        // the test builds it below.
        Intent intent = nextStartedService(PaymentInstrumentService.class);
        assertNotNull(intent);

        // The server is back before the service starts, so the service's upload can go through.
        standIn.start();
        ServiceController<PaymentInstrumentService> service = Robolectric.buildService(PaymentInstrumentService.class, intent);
        service.create().startCommand(0, 1);
        // The looper is idled until the service has stopped itself, which the test takes as the
        // end of the upload.
        runMainLooperUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        List<PaymentInstrument> listed = list(userToken, USE_CASE);
        // Two instruments: the card from createUserToken and, behind it at index 1, the SEPA
        // account sent while offline.
        assertEquals(2, listed.size());
        assertEquals("DE89370400440532013000", ((SepaPaymentInstrument) listed.get(1)).getIban());
    }

    /**
     * A card, then SEPA, PayPal and direct debit, added one after another.
     */
    private String userWithFourInstruments(String email) throws Exception {
        String userToken = createUserToken(email);
        // createUserToken supplies the card as the first instrument. The loop adds the other three
        // in list order and awaits each one before the next, so the backend stores them in that
        // order.
        for (PaymentInstrument instrument : Arrays.asList(new SepaPaymentInstrument("DE89370400440532013000", null),
                new PayPalPaymentInstrument("EC-8JH98765"), new DebitCardPaymentInstrument("532013000", "37040044"))) {
            Recorder added = new Recorder();
            api.addPaymentInstrument(userToken, instrument, USE_CASE, added);
            assertEquals(userToken, added.await());
        }
        return userToken;
    }

    @Test
    public void listPaymentInstrumentsEachAsItsOwnClass() throws Exception {
        String userToken = userWithFourInstruments("list@example.com");
        // Each entry comes back as its own subclass, in the order of adding.
        assertEquals(Arrays.asList(CreditCardPaymentInstrument.class, SepaPaymentInstrument.class,
                PayPalPaymentInstrument.class, DebitCardPaymentInstrument.class), classesOf(list(userToken, USE_CASE)));
        // Index 2 is the PayPal instrument, and its token comes back exactly as it was sent.
        assertEquals("EC-8JH98765", ((PayPalPaymentInstrument) list(userToken, USE_CASE).get(2)).getAuthToken());

        // a type this SDK doesn't know comes back as null, after the known ones
        RestAdapters.javaRestAdapter(API_KEY, app.getPackageName()).send(PapiRequestCandidate.createWithBody("/v1/payers/"
                + userToken + "/payment-instruments", PapiHttpMethod.POST, "{\"paymentInstrument\":{\"type\":\"WALLET\"},\"useCase\":\"other\"}"));
        Recorder card = new Recorder();
        // The card is added after the WALLET entry, yet the assertions below require it to be
        // listed first.
        api.addPaymentInstrument(userToken, validCard(), "other", card);
        card.await();
        List<PaymentInstrument> other = list(userToken, "other");
        // The list still counts the WALLET entry, so its size is 2 and a caller's loop must allow
        // a null element.
        assertEquals(2, other.size());
        assertTrue(other.get(0) instanceof CreditCardPaymentInstrument);
        assertNull(other.get(1));
    }

    @Test
    public void setPaymentInstrumentsOrder() throws Exception {
        String userToken = userWithFourInstruments("order@example.com");
        List<PaymentInstrument> reversed = list(userToken, USE_CASE);
        // The reversed list is sent back whole, so every one of the four instruments gets a new
        // position.
        Collections.reverse(reversed);
        Recorder ordered = new Recorder();
        api.setPaymentInstrumentsOrder(userToken, USE_CASE, reversed, ordered);
        // The result is the number of instruments ordered, here 4.
        assertEquals(4, ordered.await());
        // A fresh listing shows that the backend stored the reversed order.
        assertEquals(Arrays.asList(DebitCardPaymentInstrument.class, PayPalPaymentInstrument.class,
                SepaPaymentInstrument.class, CreditCardPaymentInstrument.class), classesOf(list(userToken, USE_CASE)));
    }

    @Test
    public void disablePaymentInstrument() throws Exception {
        String userToken = createUserToken("disable@example.com");
        Recorder disabled = new Recorder();
        // The only instrument is the card from createUserToken; after disabling it the use case
        // lists nothing, so disabled instruments are not listed.
        api.disablePaymentInstrument(userToken, list(userToken, USE_CASE).get(0), disabled);
        disabled.await();
        assertTrue(list(userToken, USE_CASE).isEmpty());
    }

    @Test
    public void removePaymentInstrumentFromUseCase() throws Exception {
        String userToken = userWithFourInstruments("remove@example.com");
        // Index 1 is the SEPA account added by userWithFourInstruments.
        PaymentInstrument sepa = list(userToken, USE_CASE).get(1);
        Recorder removed = new Recorder();
        api.removePaymentInstrumentFromUseCase(userToken, sepa, USE_CASE, removed);
        removed.await();
        // The other three stay, in their previous order.
        assertEquals(Arrays.asList(CreditCardPaymentInstrument.class, PayPalPaymentInstrument.class,
                DebitCardPaymentInstrument.class), classesOf(list(userToken, USE_CASE)));
    }

    @Test
    public void checkCardFieldsLocally() {
        // These validators return a result object instead of throwing; an invalid result carries
        // an ErrorCause.
        assertTrue(CreditCardPaymentInstrument.validatePan("4111111111111111").isValid());
        assertEquals(PaymentInstrumentErrorCode.CREDITCARD_NUMBER_INVALID.getErrorCode(),
                CreditCardPaymentInstrument.validatePan("4111111111111112").getErrorCause().getErrorCode());
        assertTrue(CreditCardPaymentInstrument.validateCardHolder("Jane Doe").isValid());
        // A month of 13 is refused.
        assertFalse(CreditCardPaymentInstrument.validateExpiryMonth("13").isValid());
        assertTrue(CreditCardPaymentInstrument.validateExpiryYear("2030").isValid());
        // A CVV containing a letter is refused.
        assertFalse(CreditCardPaymentInstrument.validateCVV("12a").isValid());
    }

    @Test
    public void checkPayPalTokenLocally() {
        assertTrue(PayPalPaymentInstrument.validateAuthToken("EC-8JH98765").isValid());
        // An empty PayPal token is refused with PAYPAL_TOKEN_INVALID.
        assertEquals(PaymentInstrumentErrorCode.PAYPAL_TOKEN_INVALID.getErrorCode(),
                PayPalPaymentInstrument.validateAuthToken("").getErrorCause().getErrorCode());
    }

    @Test
    public void eventsOfApiCallsAreUploadedByTalnetecCommunicationService() throws Exception {
        // Creating a token logs two events, the creation and the add of its card, and each event
        // starts the service once.
        createUserToken("events@example.com");
        ServiceController<TalnetecCommunicationService> service = Robolectric.buildService(TalnetecCommunicationService.class).create();
        int startId = 0;
        Intent intent;
        // Every pending start intent for the service is replayed on one service instance with
        // rising start ids; intents for other services are skipped.
        while ((intent = nextStartedService(TalnetecCommunicationService.class)) != null) {
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Exactly two starts, one for each event.
        assertEquals(2, startId);
        // The upload is asynchronous, so the looper is idled until the server has recorded both
        // events.
        runMainLooperUntil(() -> standIn.receivedEvents().size() == 2);
        // The events arrive in the order they were logged, creation first, and each record begins
        // with the event's name.
        assertTrue(standIn.receivedEvents().get(0).startsWith("CreateUserTokenSuccess {"));
        // The creation event's data includes the user's email.
        assertTrue(standIn.receivedEvents().get(0).contains("events@example.com"));
        assertTrue(standIn.receivedEvents().get(1).startsWith("AddPaymentInstrumentSuccess {"));
    }

    @Test
    public void paymentInstrumentIsParcelable() {
        Parcel parcel = Parcel.obtain();
        validCard().writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed, or createFromParcel would start reading at the end of
        // the written data.
        parcel.setDataPosition(0);
        CreditCardPaymentInstrument card = CreditCardPaymentInstrument.CREATOR.createFromParcel(parcel);
        assertEquals(PaymentInstrumentType.CC, card.getPaymentInstrumentType());
        // A locally built card has no sort index, and that null survives the round trip.
        assertNull(card.getSortIndex());
        assertEquals("4111111111111111", card.getPan());
        assertEquals("123", card.getCvv());
        assertEquals("12", card.getExpiryMonth());
        assertEquals("2030", card.getExpiryYear());
        assertEquals("Jane Doe", card.getCardHolder());
    }

    @Test
    public void sendMultipartAndTextBodiesAndMapTheResponse() throws Exception {
        // Port 0 lets the server pick a free port, which getListeningPort reads back later.
        NanoHTTPD echo = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    // The body is sized from content-length and read in a loop, because a single
                    // read may return fewer bytes than asked for.
                    byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
                    int read = 0;
                    while (read < body.length) {
                        read += session.getInputStream().read(body, read, body.length - read);
                    }
                    // The reply echoes the request's content type and body as JSON with keys
                    // matching Echo's fields.
                    com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
                    answer.addProperty("contentType", session.getHeaders().get("content-type"));
                    answer.addProperty("body", new String(body, StandardCharsets.UTF_8));
                    return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
                } catch (Exception e) {
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
                }
            }
        };
        echo.start();
        try {
            PapiRestAdapter adapter = new PapiRestAdapter.Builder("http://127.0.0.1:" + echo.getListeningPort()).build();
            PapiMultipartTypedOutput multipart = new PapiMultipartTypedOutput();
            multipart.addPart("note", new PapiTypedString("hello"));
            multipart.addPart("file", new PapiTypedByteArray("application/octet-stream", new byte[]{65, 66}, "ab.bin"));
            // Passing a response class makes the adapter parse the JSON reply into Echo.
            Echo echoed = adapter.send(PapiRequestCandidate.createWithBody("/upload", PapiHttpMethod.POST, multipart), Echo.class);
            ByteArrayOutputStream written = new ByteArrayOutputStream();
            // Writing the multipart again locally gives the bytes the server should have received;
            // both copies carry the same boundary, which is part of mimeType.
            multipart.write(written);
            assertEquals(multipart.mimeType(), echoed.contentType);
            assertEquals(written.toString("UTF-8"), echoed.body);
            // The byte part's file name must reach its form-data header.
            assertTrue(echoed.body.contains("Content-Disposition: form-data; name=\"file\"; filename=\"ab.bin\""));

            Echo text = adapter.send(PapiRequestCandidate.createWithBody("/text", PapiHttpMethod.PUT, "plain words"), Echo.class);
            // A plain string body is sent as UTF-8 text/plain.
            assertEquals("text/plain; charset=UTF-8", text.contentType);
            assertEquals("plain words", text.body);
        } finally {
            echo.stop();
        }

        // a body of unknown length goes chunked, and a response without a body passes the logging
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        chunked.start();
        try {
            PapiTypedString json = new PapiTypedString("{\"body\":\"streamed\"}");
            PapiTypedOutput unknownLength = new PapiTypedOutput() {
                @Override public String mimeType() { return "application/json"; }
                // A length of -1 is what makes this body's size unknown; its content comes from
                // json.
                @Override public int length() { return -1; }
                @Override public String fileName() { return null; }
                @Override public void write(OutputStream out) throws IOException { json.write(out); }
            };
            PapiRestAdapter adapter = new PapiRestAdapter.Builder("http://127.0.0.1:" + chunked.getAddress().getPort()).build();
            // The reply parses to Echo with body set to streamed, so the whole streamed body
            // arrived.
            assertEquals("streamed", adapter.send(PapiRequestCandidate.createWithBody("/", PapiHttpMethod.POST, unknownLength), Echo.class).body);
        } finally {
            chunked.stop(0);
        }
        // No server is contacted: the client lambda answers every request with 204 and a null
        // body, and FULL logging must cope with that null body.
        PapiRestAdapter logging = new PapiRestAdapter.Builder("http://127.0.0.1").setLogLevel(PapiRestAdapter.LogLevel.FULL)
                .setClient(request -> new PapiResponse(request.getUrl(), 204, "No Content", null, new HashMap<String, String>())).build();
        // Without a response class, send returns the raw response, whose status is checked
        // directly.
        assertEquals(204, logging.send(PapiRequestCandidate.create("/empty", PapiHttpMethod.DELETE)).getStatusCode());
    }

    /**
     * Keeps the list's order, so comparing two of these lists checks both the types and their
     * order.
     */
    private static List<Class<?>> classesOf(List<PaymentInstrument> instruments) {
        List<Class<?>> classes = new ArrayList<>();
        for (PaymentInstrument instrument : instruments) {
            classes.add(instrument.getClass());
        }
        return classes;
    }

    /**
     * Gson maps the echo servers' JSON replies onto this class; its field names match the JSON
     * keys.
     */
    static class Echo {
        String contentType;
        String body;
    }
}
