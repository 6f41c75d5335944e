/*
 * Holds a request ready to send: URL, method name as text, optional body and headers. URL and
 * method are required and checked with RuntimeException; body and headers may be null.
 */
package de.talnetec.papi;

import java.util.Map;

/**
 * An HTTP request.
 */
public class PapiRequest {
    private String url;
    private String method;
    private PapiTypedOutput body;
    private Map<String, String> headers;

    public PapiRequest(String url, String method, PapiTypedOutput body, Map<String, String> headers) {
        if (url == null) {
            throw new RuntimeException("Url can not be null");
        }
        if (method == null) {
            throw new RuntimeException("Method can not be null");
        }
        this.url = url;
        this.method = method;
        this.body = body;
        // The map is kept by reference, not copied, so later changes by the caller show through
        // getHeaders.
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public PapiTypedOutput getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

}
