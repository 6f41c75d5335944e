/*
 * Signs every outgoing request with an HMAC and rejects responses whose own HMAC does not verify.
 * intercept hashes the request body, then signs the method, URL, package name, body hash and a
 * timestamp in seconds with HmacConstructor. It adds the results as headers and runs the request
 * through the executor. It then recomputes the response's body hash and HMAC and compares them
 * with the response headers. Failures while signing or checking surface as a PapiError.
 */
package de.talnetec.inappsdk;

import de.talnetec.papi.PapiError;
import de.talnetec.papi.PapiRequest;
import de.talnetec.papi.PapiRequestExecutor;
import de.talnetec.papi.PapiResponse;
import de.talnetec.papi.PapiTypedByteArray;
import de.talnetec.papi.PapiTypedInput;
import de.talnetec.papi.PapiTypedOutput;
import de.talnetec.papi.PapiUniversalInterceptor;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class HmacInterceptor implements PapiUniversalInterceptor {

    private static final String HEADER_APPLICATION_ID = "X-ApplicationID";
    private static final String HEADER_HMAC = "X-HMAC";
    private static final String HEADER_HMAC_TIMESTAMP = "X-HMAC-Timestamp";
    private static final String HEADER_BODY_HASH = "X-Body-Hash";

    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private final HmacConstructor hmacConstructor;
    private final String packageName;

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    HmacInterceptor(HmacConstructor hmacConstructor, String packageName) {
        this.hmacConstructor = hmacConstructor;
        this.packageName = packageName;
    }

    @Override
    public PapiResponse intercept(PapiRequest request, PapiRequestExecutor requestExecutor) {

        // Seconds since the epoch. This one value is both signed and sent in X-HMAC-Timestamp, so
        // the two always agree.
        Long timestamp = System.currentTimeMillis() / 1000L;
        Map<String, String> headers = new HashMap<>();
        try {
            PapiTypedOutput body = request.getBody();

            byte[] bodyBytes;

            if (body != null) {
                PapiTypedByteArray byteArray = Utils.readOutputToBytesIfNeeded(body);
                bodyBytes = byteArray.bytes();
            } else {
                // A request without a body is hashed as zero bytes, so X-Body-Hash is always set.
                bodyBytes = new byte[0];
            }
            String bodyHash = hmacConstructor.constructBodyHash(bodyBytes);

            // The method is upper-cased with an English locale so that locale rules, such as the
            // Turkish dotted i, cannot change the signed verb.
            String hmacString = hmacConstructor.constructHmacForRequest(request.getMethod().toUpperCase(Locale.ENGLISH),
                    request.getUrl(),
                    packageName,
                    bodyHash,
                    timestamp);


            // Existing headers are copied first, so the four signing headers overwrite any caller
            // headers with the same names.
            headers.putAll(request.getHeaders());
            headers.put(HEADER_APPLICATION_ID, packageName);
            headers.put(HEADER_BODY_HASH, bodyHash);
            headers.put(HEADER_HMAC, hmacString);
            headers.put(HEADER_HMAC_TIMESTAMP, timestamp.toString());
        } catch (Exception e) {
            throw PapiError.unexpectedError("Problem constructing the request", e);
        }

        // A new request carries the merged headers; the URL, method and body are passed through
        // from the original.
        PapiRequest signedRequest = new PapiRequest(request.getUrl(), request.getMethod(),
                request.getBody(), headers);

        PapiResponse response = requestExecutor.execute(signedRequest);

        try {
            checkResponseHmac(response);
        } catch (PapiError papiError) {
            throw papiError;
        }  catch (Exception e) {
            throw PapiError.unexpectedError("Problem while processing the response", e);
        }

        return response;
    }

    private void checkResponseHmac(PapiResponse response) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        Map<String, String> headers = response.getHeaders();
        // Three outcomes throw: no X-HMAC header, a body hash that differs from X-Body-Hash, or an
        // HMAC mismatch.
        if (headers.containsKey(HEADER_HMAC)) {
            String receivedHmac = headers.get(HEADER_HMAC);

            PapiTypedInput body = response.getBody();

            byte[] bodyBytes;

            if (body != null) {
                PapiTypedByteArray byteArray = Utils.readInputToBytesIfNeeded(body);
                bodyBytes = byteArray.bytes();
            } else {
                bodyBytes = new byte[0];
            }

            String calculatedBodyHash = hmacConstructor.constructBodyHash(bodyBytes);

            if (calculatedBodyHash.equals(headers.get(HEADER_BODY_HASH))) {

                Long timestamp = null;
                try {
                    // A missing or non-numeric timestamp header leaves timestamp null, which signs
                    // an empty last line instead of failing here.
                    timestamp = Long.valueOf(headers.get(HEADER_HMAC_TIMESTAMP));
                } catch (NumberFormatException ex) {
                }

                String calculatedHmac = hmacConstructor.constructHmacForResponse(Integer.toString(response.getStatusCode()),
                        calculatedBodyHash,
                        timestamp);

                if (!calculatedHmac.equals(receivedHmac)) {
                    throw PapiError.unexpectedError(response.getUrl(), new RuntimeException("Response validation error"));
                }
            } else {
                throw PapiError.unexpectedError(response.getUrl(), new RuntimeException("Response body validation error"));
            }
        } else {
            throw PapiError.unexpectedError(response.getUrl(), new RuntimeException("Response validation error"));
        }
    }
}
