/*
 * Checks the transport rules in two ways: against the backend reached through standIn, and against
 * responses built by hand. It covers the response-signature check in HmacInterceptor, how
 * ErrorHelper turns failures into listener codes and retry decisions, how EventUploader batches,
 * drops and retries through a counting EventLoggingRestAdapter, and where CardTypeCacheUpdater
 * gets its brand table. Some tests call standIn.stop() part way through, so the order of calls
 * matters: what runs before the stop reaches the backend, and what runs after fails to connect.
 * The uploader tests block on a latch, up to ten seconds, that the upload-complete listener
 * releases before any count is checked.
 */
package de.talnetec.inappsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.talnetec.inappsdk.errors.CallbackError;
import de.talnetec.inappsdk.errors.NetworkError;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.papi.PapiError;
import de.talnetec.papi.PapiRequest;
import de.talnetec.papi.PapiRequestExecutor;
import de.talnetec.papi.PapiResponse;
import de.talnetec.papi.PapiTypedByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Signing, error mapping, event batching and the card-brand cache the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportRulesTest extends SdkTestBase {

    /**
     * Package name given to every HmacInterceptor and RestAdapters call here, so all requests in
     * the file are built with the same value.
     */
    private static final String PACKAGE = "de.talnetec.test";

    @Test
    public void aResponseWithAWrongSignatureOrBodyHashIsRefused() throws Exception {
        // The headers below are signed with API_KEY and the interceptor checks with the same
        // HmacConstructor, so only the change made in each later call can make a check fail.
        HmacConstructor hmac = new HmacConstructor(API_KEY.getBytes(StandardCharsets.UTF_8));
        byte[] body = "{\"userToken\":\"token-1\"}".getBytes(StandardCharsets.UTF_8);
        String bodyHash = hmac.constructBodyHash(body);
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Body-Hash", bodyHash);
        headers.put("X-HMAC-Timestamp", "1700000000");
        // The response HMAC is computed over the status text "200", the body hash and the same
        // timestamp as the X-HMAC-Timestamp header, so changing any one of them afterwards must
        // break it.
        headers.put("X-HMAC", hmac.constructHmacForResponse("200", bodyHash, 1700000000L));
        HmacInterceptor interceptor = new HmacInterceptor(hmac, PACKAGE);
        // The executors below use nothing from the request but its URL, so a bare POST with no
        // body and empty headers is enough.
        PapiRequest request = new PapiRequest("http://127.0.0.1/v1/payers/users", "POST", null, new HashMap<String, String>());

        // Status, body and headers all match what was signed, so the interceptor hands the
        // response back.
        assertNotNull(interceptor.intercept(request, answering(200, body, headers)));
        // Same headers, but the status 201 is not the "200" the HMAC was computed over.
        assertRefused(interceptor, request, answering(201, body, headers));
        // This body hashes to a value other than X-Body-Hash, which was taken from the token-1
        // body.
        assertRefused(interceptor, request, answering(200, "{\"userToken\":\"token-2\"}".getBytes(StandardCharsets.UTF_8), headers));
        // Removing the header mutates the shared map, but earlier responses are unaffected because
        // answering copies the headers at each execute call.
        headers.remove("X-HMAC");
        assertRefused(interceptor, request, answering(200, body, headers));
    }

    /**
     * Expects intercept to throw PapiError. The AssertionError from fail is not a PapiError, so an
     * accepted response escapes the catch and fails the test. A refused signature must count as a
     * non-network failure that ErrorHelper maps to UNEXPECTED_ERROR.
     */
    private static void assertRefused(HmacInterceptor interceptor, PapiRequest request, PapiRequestExecutor executor) {
        try {
            interceptor.intercept(request, executor);
            fail("response accepted");
        } catch (PapiError expected) {
            assertFalse(expected.isNetworkError());
            assertEquals(ApiErrorCode.UNEXPECTED_ERROR.getErrorCode(), ErrorHelper.resolveError(expected).getErrorCode());
        }
    }

    /**
     * Builds an executor that ignores the outgoing request apart from its URL. It always answers
     * with the given status, body and headers and the reason text "OK", even for 201, and each
     * response gets its own copy of the headers.
     */
    private static PapiRequestExecutor answering(final int status, final byte[] body, final Map<String, String> headers) {
        return new PapiRequestExecutor() {
            @Override
            public PapiResponse execute(PapiRequest request) {
                return new PapiResponse(request.getUrl(), status, "OK", new PapiTypedByteArray("application/json", body),
                        new HashMap<>(headers));
            }
        };
    }

    @Test
    public void aRequestSignedWithAnotherKeyGetsAnHttpErrorForTheListener() {
        try {
            RestAdapters.buildBackendApi("another-key", PACKAGE).createUserToken("jane@example.com");
            fail("request accepted");
        } catch (PapiError error) {
            assertFalse(error.isNetworkError());
            assertEquals(401, error.getResponse().getStatusCode());
            // A 4xx answer reaches the listener as SERVER_COMMUNICATION_ERROR and is not retried,
            // like the 404 case in the next test.
            assertEquals(ApiErrorCode.SERVER_COMMUNICATION_ERROR.getErrorCode(), ErrorHelper.resolveError(error).getErrorCode());
            assertFalse(ErrorHelper.shouldRetry(error));
        }
    }

    @Test
    public void anUnreachableBackendIsANetworkErrorWorthRetrying() {
        // With the backend stopped, the connection itself fails, so the error is flagged as a
        // network error rather than an HTTP status.
        standIn.stop();
        try {
            RestAdapters.buildBackendApi(API_KEY, PACKAGE).getPaymentInstruments("token-1", USE_CASE);
            fail("request answered");
        } catch (PapiError error) {
            assertTrue(error.isNetworkError());
            CallbackError resolved = ErrorHelper.resolveError(error);
            assertTrue(resolved instanceof NetworkError);
            assertEquals(ApiErrorCode.NETWORK_ERROR.getErrorCode(), resolved.getErrorCode());
            assertTrue(ErrorHelper.shouldRetry(error));
        }
    }

    @Test
    public void onlyServerErrorsAndNetworkErrorsAreRetried() {
        // Hand-built responses with no body, so only the status code decides: 503 is retried, 404
        // is not.
        PapiResponse unavailable = new PapiResponse("u", 503, "Unavailable", null, new HashMap<String, String>());
        PapiResponse notFound = new PapiResponse("u", 404, "Not Found", null, new HashMap<String, String>());
        assertTrue(ErrorHelper.shouldRetry(PapiError.httpError("u", unavailable)));
        assertFalse(ErrorHelper.shouldRetry(PapiError.httpError("u", notFound)));
        // An exception that is neither a PapiError nor a CallbackError is not retried and maps to
        // UNEXPECTED_ERROR.
        RuntimeException other = new IllegalStateException("boom");
        assertFalse(ErrorHelper.shouldRetry(other));
        assertEquals(ApiErrorCode.UNEXPECTED_ERROR.getErrorCode(), ErrorHelper.resolveError(other).getErrorCode());
        // A CallbackError is already in listener form, so resolveError returns the very same
        // instance instead of wrapping it.
        CallbackError callbackError = new CallbackError(ApiErrorCode.EMAIL_INVALID, "bad");
        assertSame(callbackError, ErrorHelper.resolveError(callbackError));
    }

    /**
     * Counts the batches sent and fails each with the given status, 0 for success.
     */
    private static class CountingAdapter extends EventLoggingRestAdapter {
        /**
         * Atomic because the uploader calls sendEvents, possibly on another thread than the test
         * thread that reads the count afterwards.
         */
        final AtomicInteger sent = new AtomicInteger();
        private final int status;

        CountingAdapter(int status) {
            // sendEvents is overridden without calling super, so the sends in these tests never
            // reach whatever the base class would do with this null.
            super(null);
            this.status = status;
        }

        @Override
        public void sendEvents(List<Event> events) {
            sent.incrementAndGet();
            // Any non-zero status becomes an HTTP error carrying that status, and that status is
            // what the uploader decides between dropping and retrying on.
            if (status != 0) {
                throw PapiError.httpError("u", new PapiResponse("u", status, "failed", null, new HashMap<String, String>()));
            }
        }
    }

    /**
     * Feeds eventCount events into a fresh uploader, with threshold as its third constructor
     * argument, and returns the milliseconds until the complete listener fires. It fails the test
     * if that takes more than ten seconds.
     */
    private static int sendUntilComplete(CountingAdapter adapter, int threshold, int eventCount) throws Exception {
        EventUploader uploader = new EventUploader(adapter, 1, threshold, 1, Executors.newSingleThreadScheduledExecutor());
        final CountDownLatch complete = new CountDownLatch(1);
        uploader.setCompleteListener(new EventUploader.OnUploadCompleteListener() {
            @Override
            public void onUploadCompleted() {
                complete.countDown();
            }
        });
        long start = System.currentTimeMillis();
        // nCopies makes eventCount references to one Event object.
        uploader.addEventsToUpload(Collections.nCopies(eventCount,
                new Event("E", null, new HashMap<String, String>(), 0L)));
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        return (int) (System.currentTimeMillis() - start);
    }

    @Test
    public void eventsGoAtOnceAtTheThresholdAreDroppedOn4xxAndRetriedOn5xx() throws Exception {
        CountingAdapter ok = new CountingAdapter(0);
        // Two events reach the threshold of 2, so they go out at once in a single send, well
        // inside 900 ms.
        assertTrue(sendUntilComplete(ok, 2, 2) < 900);
        assertEquals(1, ok.sent.get());
        CountingAdapter buffered = new CountingAdapter(0);
        // One event stays below the threshold and is held for a timed flush, which must take at
        // least 900 ms. It still goes out in a single send.
        assertTrue(sendUntilComplete(buffered, 2, 1) >= 900);
        assertEquals(1, buffered.sent.get());

        CountingAdapter badRequest = new CountingAdapter(400);
        sendUntilComplete(badRequest, 1, 1);
        // A 400 is a client error, so the batch is sent once and then dropped, and the upload
        // still completes.
        assertEquals(1, badRequest.sent.get());
        CountingAdapter serverError = new CountingAdapter(500);
        sendUntilComplete(serverError, 1, 1);
        // A 500 is retried: the adapter fails every time, and completion is reported after two
        // sends in all.
        assertEquals(2, serverError.sent.get());
    }

    @Test
    public void newEventsLeaveTheRetryOfAFailedBatchInPlace() throws Exception {
        CountingAdapter failingOnce = new CountingAdapter(0) {
            @Override
            public void sendEvents(List<Event> events) {
                // Only the first call fails, with 503; the retry and every later send succeed.
                if (sent.incrementAndGet() == 1) {
                    throw PapiError.httpError("u", new PapiResponse("u", 503, "failed", null, new HashMap<String, String>()));
                }
            }
        };
        EventUploader uploader = new EventUploader(failingOnce, 1, 1, 1, Executors.newSingleThreadScheduledExecutor());
        final CountDownLatch complete = new CountDownLatch(1);
        uploader.setCompleteListener(complete::countDown);
        uploader.addEventsToUpload(Collections.singletonList(new Event("E", null, new HashMap<String, String>(), 0L)));
        runMainLooperUntil(() -> failingOnce.sent.get() == 1);
        // Waits until the first send has failed and then pauses, so F is added while the retry of
        // E is still pending.
        Thread.sleep(300);
        uploader.addEventsToUpload(Collections.singletonList(new Event("F", null, new HashMap<String, String>(), 0L)));
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        // 3 = E failing, E retried and F sent on its own, so the new event neither cancels nor
        // absorbs the pending retry.
        assertEquals(3, failingOnce.sent.get());
    }

    @Test
    public void cardBrandsComeFromTheBackendThenItsFileThenTheBuiltInTable() throws Exception {
        // A new directory each run, so no file left by an earlier run can supply the brands.
        File dir = Files.createTempDirectory("brands").toFile();
        SharedPreferences preferences = app.getSharedPreferences("brands-test", Context.MODE_PRIVATE);
        CardTypeIdentifier fromBackend = new CardTypeCacheUpdater(preferences,
                RestAdapters.javaRestAdapter(API_KEY, PACKAGE), dir, new Gson()).getLatestCardTypeIdentifier();
        assertEquals("stand_in_card", fromBackend.getCardMetaDataFromIin("9000000000000001").getBrand().getId());

        standIn.stop();
        // With the backend stopped and the preferences cleared, the only source left for
        // stand_in_card is what the first updater saved in dir, which the second updater is given
        // again.
        preferences.edit().clear().apply();
        CardTypeIdentifier fromFile = new CardTypeCacheUpdater(preferences,
                RestAdapters.javaRestAdapter(API_KEY, PACKAGE), dir, new Gson()).getLatestCardTypeIdentifier();
        assertEquals("stand_in_card", fromFile.getCardMetaDataFromIin("9000000000000001").getBrand().getId());

        CardTypeIdentifier builtIn = new CardTypeCacheUpdater(preferences,
                RestAdapters.javaRestAdapter(API_KEY, PACKAGE), Files.createTempDirectory("empty").toFile(), new Gson())
                .getLatestCardTypeIdentifier();
        assertNull(builtIn.getCardMetaDataFromIin("9000000000000001"));
        assertEquals("discover", builtIn.getCardMetaDataFromIin("6011000000000004").getBrand().getId());
    }
}
