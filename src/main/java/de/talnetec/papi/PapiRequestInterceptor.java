package de.talnetec.papi;

/**
 * Runs on each request builder before execution. NONE is the no-op returned by PapiDefaults.
 */
public interface PapiRequestInterceptor {
    /**
     * A {@link PapiRequestInterceptor} which performs no modification of requests.
     */
    PapiRequestInterceptor NONE = new PapiRequestInterceptor() {
        @Override
        public void intercept(PapiRestAdapter.PapiRequestBuilder requestBuilder) {
            // no op
        }
    };

    /**
     * Intercept every request before it is executed in order to add additional data.
     */
    void intercept(PapiRestAdapter.PapiRequestBuilder requestBuilder);
}
