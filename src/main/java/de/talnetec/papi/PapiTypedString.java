/*
 * Wraps a Java string as a UTF-8 byte body labelled text/plain, which is how the adapter sends
 * String request bodies.
 */
package de.talnetec.papi;

import java.io.UnsupportedEncodingException;

/**
 * Plain text encoded as UTF-8.
 */
public class PapiTypedString extends PapiTypedByteArray {
    public PapiTypedString(String valueString) {
        super("text/plain; charset=UTF-8", stringToBytes(valueString));
    }

    private static byte[] stringToBytes(String valueString) {
        try {
            return valueString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("Unsupported encoding");
        }
    }

}
