/*
 * Unchecked exception for a failed request, built through four factories that separate network,
 * HTTP, conversion and unexpected failures. Each records the request URL. Only HTTP and conversion
 * errors may carry a response, and only network errors set the networkError flag.
 */
package de.talnetec.papi;

import java.io.IOException;

public class PapiError extends RuntimeException {

    public static PapiError networkError(String url, IOException exception) {
        // The message comes from the IOException, and the response stays null.
        return new PapiError(exception.getMessage(), url, null, true, exception);
    }

    public static PapiError httpError(String url, PapiResponse response) {
        if (response == null) {
            // An HTTP error is described by its response, so a null response fails fast with a
            // plain RuntimeException instead of a PapiError.
            throw new RuntimeException("Response can not be null if there is an http error");
        }
        final String message = response.getMessage();
        return new PapiError(message, url, response, false, null);

    }

    /**
     * Keeps the response, which may be non-null, next to the conversion failure, so the raw status
     * stays available.
     */
    public static PapiError conversionError(String url, PapiResponse response, PapiConversionException exception) {
        return new PapiError(exception.getMessage(), url, response, false, exception);
    }

    /**
     * The exception must be non-null, since its message is read directly.
     */
    public static PapiError unexpectedError(String url, Throwable exception) {
        return new PapiError(exception.getMessage(), url, null, false, exception);
    }

    private final String url;
    private final PapiResponse response;
    private final boolean networkError;

    PapiError(String message, String url, PapiResponse response, boolean networkError, Throwable cause) {
        super(message, cause);
        this.url = url;
        this.response = response;
        this.networkError = networkError;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null for network and unexpected errors; set for HTTP errors and for conversion errors when
     * one is given.
     */
    public PapiResponse getResponse() {
        return response;
    }

    public boolean isNetworkError() {
        return networkError;
    }

}
