package de.talnetec.papi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Binary data with an associated mime type.
 */
public interface PapiTypedInput {

    /**
     * Returns the mime type.
     */
    String mimeType();

    /**
     * Length of the data or -1 if unknown.
     */
    int length();

    /**
     * Input stream of the data.
     */
    InputStream in() throws IOException;
}
