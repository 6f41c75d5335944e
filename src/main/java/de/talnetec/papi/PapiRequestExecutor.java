package de.talnetec.papi;

/**
 * Unlike PapiClient.execute, declares no checked IOException.
 */
public interface PapiRequestExecutor {
    /**
     * Executes the given request.
     *
     * @param request data to be executed
     */
    PapiResponse execute(PapiRequest request);
}
