package de.talnetec.papi;

import java.io.IOException;

/**
 * Common interface for executing http requests.
 */
public interface PapiClient {

    /**
     * Transport failures are thrown as IOException rather than returned in the response.
     */
    PapiResponse execute(PapiRequest request) throws IOException;

}
