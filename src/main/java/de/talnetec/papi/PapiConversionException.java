/*
 * Checked exception a converter throws when body conversion fails, optionally wrapping the
 * underlying cause.
 */
package de.talnetec.papi;

public class PapiConversionException extends Exception {
    public PapiConversionException(String detailMessage) {
        super(detailMessage);
    }

    public PapiConversionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
