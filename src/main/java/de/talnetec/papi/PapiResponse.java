/*
 * Carries an HTTP response: URL, status code, status message, optional body stream and headers.
 * URL, message and headers must be non-null, each checked with IllegalArgumentException; only the
 * body may be null.
 */
package de.talnetec.papi;

import java.util.Map;

public class PapiResponse {
    private final String url;
    private final int statusCode;
    private final String message;
    private final PapiTypedInput body;
    private final Map<String, String> headers;

    public PapiResponse(String url, int statusCode, String message, PapiTypedInput body, Map<String, String> headers) {
        if (url == null) {
            throw new IllegalArgumentException("Url is null");
        }
        if (message == null) {
            throw new IllegalArgumentException("Message is null");
        }
        if (headers == null) {
            throw new IllegalArgumentException("Headers are null");
        }
        this.url = url;
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
        // Headers are stored by reference, without copying.
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * May be null, so callers must check before reading it.
     */
    public PapiTypedInput getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
