package de.talnetec.papi;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary data with an associated mime type.
 */
public interface PapiTypedOutput {

    /**
     * Returns the mime type.
     */
    String mimeType();

    /**
     * Length in bytes. Returns {@code -1} if length is unknown.
     */
    int length();

    /**
     * Returns the filename
     */
    String fileName();

    /**
     * Write these bytes out to the provided stream.
     */
    void write(OutputStream out) throws IOException;

}
