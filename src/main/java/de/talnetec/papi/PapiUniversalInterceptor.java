package de.talnetec.papi;

/**
 * Intercepts every request before execution. The request is executed through the
 * provided {@link PapiRequestExecutor} callback.
 *
 * @see PapiRequestInterceptor
 */
public interface PapiUniversalInterceptor {
    /**
     * Pass-through: executes each request once with no retry. Any PapiError thrown by the executor
     * reaches the caller unchanged.
     */
    public static final PapiUniversalInterceptor NONE = new PapiUniversalInterceptor() {
        /**
         * Do not modify the incoming request and simply call the executor to execute the request.
         *
         * @param request the request, pass it through or alter in some way for executing
         * @param requestExecutor the request execution callback. NEVER change the request object.
         */
        @Override
        public PapiResponse intercept(PapiRequest request, PapiRequestExecutor requestExecutor) {
            return requestExecutor.execute(request);
        }
    };

    /**
     * Does all processing and transformations regarding the request execution and returns
     * the response.
     *
     * @param request the request, pass it through or alter it in some way for executing
     * @param requestExecutor the request execution callback. NEVER change the request object
     */
    PapiResponse intercept(PapiRequest request, PapiRequestExecutor requestExecutor);
}
