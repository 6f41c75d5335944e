/*
 * Turns request candidates into HTTP calls against one base URL and returns either the raw
 * response or a body converted to a given type. A send call first builds a PapiRequest in
 * prepareRequest, then hands it to the universal interceptor along with this adapter as the
 * executor, so control comes back into execute. execute runs the client, optionally logs both
 * directions, buffers the response body into memory and rejects non-2xx statuses. The Builder
 * fills in default collaborators, and every field stays fixed after construction.
 */
package de.talnetec.papi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PapiRestAdapter implements PapiRequestExecutor {

    private static final String LOG_TAG = "Papi";
    /**
     * Base URL that each candidate's relative URL is appended to by plain string concatenation,
     * with no slash handling.
     */
    private final String url;
    private final PapiClient client;
    private final PapiConverter converter;
    private final PapiRequestInterceptor interceptor;
    private final PapiUniversalInterceptor universalInterceptor;
    /**
     * Any value other than NONE turns on full request and response logging in execute.
     */
    private final LogLevel logLevel;

    protected PapiRestAdapter(String url, PapiClient client, PapiConverter converter,
                              PapiRequestInterceptor interceptor, PapiUniversalInterceptor universalInterceptor,
                              LogLevel logLevel) {
        this.url = url;
        this.client = client;
        this.converter = converter;
        this.interceptor = interceptor;
        this.universalInterceptor = universalInterceptor;
        this.logLevel = logLevel;
    }

    /**
     * Builds the outgoing request in a fixed order: URL, body, method, headers, and finally the
     * per-request interceptor.
     */
    private PapiRequest prepareRequest(PapiRequestCandidate requestData) {
        PapiRequestBuilder builder = new PapiRequestBuilder();
        String fullUrl = url + requestData.getRelativeUrl();
        builder.setFullUrl(fullUrl);
        Object body = requestData.getBody();
        if (body != null) {
            // Typed bodies go through unchanged, Strings become UTF-8 text/plain, and any other
            // object is serialized by the converter.
            if (body instanceof PapiTypedOutput) {
                builder.setBody((PapiTypedOutput) body);
            } else if (body instanceof String) {
                builder.setBody(new PapiTypedString((String) body));
            } else {
                builder.setBody(converter.toOutput(body));
            }
        }
        // The enum constant's name is the HTTP verb string, such as "GET".
        builder.setMethod(requestData.getMethod().name());
        builder.putAllHeaders(requestData.getHeaders());
        // The interceptor runs after the candidate's headers are copied in, so any header it sets
        // replaces one of the same name.
        interceptor.intercept(builder);
        return builder.build();
    }

    @Override
    public final PapiResponse execute(PapiRequest request) {
        // Captured before logging can swap in a buffered copy of the request, and used in both
        // kinds of error thrown below.
        String fullUrl = request.getUrl();
        try {
            if (logLevel.canLog()) {
                request = logAndReplaceRequest(request);
            }
            // An IOException from the client or from buffering is reported as a network error
            // rather than an HTTP error.
            PapiResponse response = client.execute(request);
            int statusCode = response.getStatusCode();
            if (logLevel.canLog()) {
                response = logAndReplaceResponse(response);
            }
            // Buffering happens whether or not logging is on, so the body can be read repeatedly
            // and the connection stream is closed before the response is returned or attached to
            // an error.
            response = readBodyToBytesIfNecessary(response);
            // Only 2xx counts as success: 204 is returned, while 304 or 404 throws with the
            // buffered response attached.
            if (statusCode < 200 || statusCode >= 300) {
                throw PapiError.httpError(fullUrl, response);
            }
            return response;
        } catch (IOException ex) {
            throw PapiError.networkError(fullUrl, ex);
        }
    }

    /**
     * A conversion failure caused by an IOException is reported as a network error; any other
     * failure becomes a conversion error that carries the response.
     */
    private <SuccessType> SuccessType parseSuccessResponse(PapiResponse response, Class<SuccessType> successType) {
        try {
            return (SuccessType) converter.fromInput(response.getBody(), successType);
        } catch (PapiConversionException ex) {
            if (ex.getCause() instanceof IOException) {
                throw PapiError.networkError(response.getUrl(), (IOException) ex.getCause());
            }
            throw PapiError.conversionError(response.getUrl(), response, ex);
        }
    }

    /**
     * Sends the request and converts the buffered body to successType; an error status throws
     * before any conversion happens.
     */
    public <SuccessType> SuccessType send(PapiRequestCandidate requestData, Class<SuccessType> successType) {
        PapiResponse response = sendWithoutParsing(requestData);
        return parseSuccessResponse(response, successType);
    }

    public PapiResponse send(PapiRequestCandidate requestData) {
        return sendWithoutParsing(requestData);
    }

    private PapiResponse sendWithoutParsing(PapiRequestCandidate requestData) {
        PapiRequest request = prepareRequest(requestData);
        // Passing this adapter as the executor means the interceptor decides when execute runs,
        // and it can wrap the call or change the request first.
        return universalInterceptor.intercept(request, this);
    }

    /**
     * Returns the buffered copy, which execute then sends, so the logged body is exactly what goes
     * out on the wire.
     */
    private PapiRequest logAndReplaceRequest(PapiRequest request) throws IOException {
        request = readBodyToBytesIfNecessary(request);

        Log.d(LOG_TAG, "----> " + request.getMethod() + ' ' + request.getUrl());
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            Log.d(LOG_TAG, entry.getKey() + ": " + entry.getValue());
        }

        PapiTypedOutput body = request.getBody();
        if (body != null) {
            String bodyMime = body.mimeType();
            if (bodyMime != null) {
                Log.d(LOG_TAG, "Content-Type: " + bodyMime);
            }
            long bodyLength = body.length();
            // A length of -1 means unknown, and in that case no Content-Length line is logged.
            if (bodyLength > -1) {
                Log.d(LOG_TAG, "Content-Length: " + bodyLength);
            }

            // The cast holds because the body was converted to a byte array at the start of this
            // method.
            Log.d(LOG_TAG, new String(((PapiTypedByteArray) request.getBody()).bytes(), "UTF-8"));
        }

        Log.d(LOG_TAG, "----> END");
        return request;
    }

    private PapiResponse logAndReplaceResponse(PapiResponse response) throws IOException {
        // Reading the body here consumes the connection stream, which is why the buffered response
        // is the one returned to execute.
        response = readBodyToBytesIfNecessary(response);

        Log.d(LOG_TAG, "<---- " + response.getUrl());
        Log.d(LOG_TAG, response.getStatusCode() + " " + response.getMessage());
        for (Map.Entry<String, String> entry : response.getHeaders().entrySet()) {
            // HttpURLConnection reports the status line under a null header name, so that entry is
            // logged with an empty key.
            String key = entry.getKey() != null ? entry.getKey() : "";
            Log.d(LOG_TAG, key + ": " + entry.getValue());
        }

        if (response.getBody() != null) {
            Log.d(LOG_TAG, new String(((PapiTypedByteArray) response.getBody()).bytes(), "UTF-8"));
        }
        Log.d(LOG_TAG, "<---- END");
        return response;
    }

    /**
     * Leaves the response unchanged when there is no body or the body is already in memory;
     * otherwise it reads the stream fully and rebuilds the response with a byte array body.
     */
    private PapiResponse readBodyToBytesIfNecessary(PapiResponse response) throws IOException {
        PapiTypedInput body = response.getBody();
        if (body == null || body instanceof PapiTypedByteArray) {
            return response;
        }

        String bodyMime = body.mimeType();
        InputStream is = body.in();
        try {
            // an error response may come without any stream to read
            byte[] bodyBytes = is != null ? inputStreamToBytes(is) : new byte[0];
            body = new PapiTypedByteArray(bodyMime, bodyBytes);
            return replaceResponseBody(response, body);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Serializes a streaming request body into memory; a null mime type becomes
     * "application/unknown" through the byte array constructor.
     */
    private PapiRequest readBodyToBytesIfNecessary(PapiRequest request) throws IOException {
        PapiTypedOutput body = request.getBody();
        if (body == null || body instanceof PapiTypedByteArray) {
            return request;
        }

        String bodyMime = body.mimeType();
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        request.getBody().write(byteStream);
        byte[] bodyBytes = byteStream.toByteArray();
        body = new PapiTypedByteArray(bodyMime, bodyBytes);
        // URL, method and headers carry over, and only the body is replaced.
        return new PapiRequest(request.getUrl(), request.getMethod(), body, request.getHeaders());
    }

    private PapiResponse replaceResponseBody(PapiResponse response, PapiTypedInput body) {
        return new PapiResponse(response.getUrl(), response.getStatusCode(), response.getMessage(), body, response.getHeaders());
    }

    /**
     * Reads in 1024-byte chunks until end of stream and does not close the stream, which remains
     * the caller's job.
     */
    public static byte[] inputStreamToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        while ((nRead = in.read(data)) != -1) {
            buffer.write(data, 0, nRead);
        }
        return buffer.toByteArray();
    }

    /**
     * Collects the parts of a request so the per-request interceptor can change them before build
     * creates the PapiRequest.
     */
    public static class PapiRequestBuilder {
        private String fullUrl;
        private String method;
        private Map<String, String> headers = new HashMap<>();
        private PapiTypedOutput body;

        public void setFullUrl(String fullUrl) {
            this.fullUrl = fullUrl;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void putAllHeaders(Map<String, String> headers) {
            // Copies the entries into this builder's own map, so a later put with the same key
            // overwrites the earlier value.
            this.headers.putAll(headers);
        }

        public void putHeader(String key, String value) {
            headers.put(key, value);
        }

        /**
         * Private, so only the enclosing adapter can set the body; interceptors can only change
         * headers, URL and method.
         */
        private void setBody(PapiTypedOutput body) {
            this.body = body;
        }

        public PapiRequest build() {
            return new PapiRequest(fullUrl, method, body, headers);
        }
    }

    public static enum LogLevel {
        FULL, NONE;

        boolean canLog() {
            return this != NONE;
        }
    }

    public static class Builder {
        private String url;
        private PapiClient client;
        private PapiConverter converter;
        private PapiRequestInterceptor interceptor;
        private PapiUniversalInterceptor universalInterceptor;
        private LogLevel logLevel;

        public Builder(String url) {
            // A null URL, an empty URL or a whitespace-only URL such as "  " is rejected here
            // instead of producing broken request URLs later.
            if (url == null || "".equals(url.trim())) {
                throw new IllegalArgumentException("Cannot create a builder with an empty endpoint");
            }
            this.url = url;
        }

        public Builder setClient(PapiClient client) {
            this.client = client;
            return this;
        }

        public Builder setConverter(PapiConverter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setInterceptor(PapiRequestInterceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setUniversalInterceptor(PapiUniversalInterceptor universalInterceptor) {
            this.universalInterceptor = universalInterceptor;
            return this;
        }

        public Builder setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * Unset collaborators are filled from PapiDefaults and logging defaults to NONE; these
         * defaults are written into this builder's own fields as well.
         */
        public PapiRestAdapter build() {
            if (client == null) {
                client = PapiDefaults.client();
            }
            if (converter == null) {
                converter = PapiDefaults.converter();
            }
            if (interceptor == null) {
                interceptor = PapiDefaults.interceptor();
            }
            if (universalInterceptor == null) {
                universalInterceptor = PapiDefaults.universalInterceptor();
            }
            if (logLevel == null) {
                logLevel = LogLevel.NONE;
            }
            return new PapiRestAdapter(url, client, converter, interceptor, universalInterceptor, logLevel);
        }
    }
}
