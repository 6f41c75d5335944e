/*
 * Describes a request before it is built: a relative URL, an HTTP method, a body object not yet
 * converted, and headers. Three factories cover no body, body only, and body with headers; the
 * first two start with no headers.
 */
package de.talnetec.papi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Model class representing a candidate for execution.
 */
public class PapiRequestCandidate {

    public static PapiRequestCandidate create(String relativeUrl, PapiHttpMethod method) {
        // The empty map is copied into the candidate's own HashMap, so headers stay mutable even
        // here.
        return new PapiRequestCandidate(relativeUrl, method, null, Collections.<String, String>emptyMap());
    }

    public static PapiRequestCandidate createWithBody(String relativeUrl, PapiHttpMethod method, Object body) {
        return new PapiRequestCandidate(relativeUrl, method, body, Collections.<String, String>emptyMap());
    }

    public static PapiRequestCandidate createWithBodyAndHeaders(String relativeUrl, PapiHttpMethod method, Object
                                                                        body, Map<String, String> headers) {
        return new PapiRequestCandidate(relativeUrl, method, body, headers);
    }

    private final String relativeUrl;
    private final PapiHttpMethod method;
    private final Object body;
    /**
     * The candidate's own map. The constructor copies the caller's entries in, so later edits to
     * the passed map do not reach the candidate, while getHeaders exposes this map itself.
     */
    private final Map<String, String> headers = new HashMap<>();

    private PapiRequestCandidate(String relativeUrl, PapiHttpMethod method, Object body, Map<String, String> headers) {
        this.relativeUrl = relativeUrl;
        this.method = method;
        this.body = body;
        // putAll needs a non-null map, so createWithBodyAndHeaders must not be given null headers.
        this.headers.putAll(headers);
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public PapiHttpMethod getMethod() {
        return method;
    }

    public Object getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
