/*
 * Static helpers: a message digest by algorithm name, Base64 text, and buffering of papi request
 * and response bodies into a PapiTypedByteArray. Once buffered, a body's bytes can be read again
 * instead of coming from a one-time write or a stream that can be read only once.
 */
package de.talnetec.inappsdk;

import android.util.Base64;

import de.talnetec.papi.PapiRestAdapter;
import de.talnetec.papi.PapiTypedByteArray;
import de.talnetec.papi.PapiTypedInput;
import de.talnetec.papi.PapiTypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Utils {

    /**
     * Creates a new MessageDigest on each call, so no digest state is shared between callers; an
     * algorithm name the platform doesn't know throws NoSuchAlgorithmException.
     */
    static byte[] constructHash(byte[] bytes, String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm).digest(bytes);
    }

    /**
     * flags are android.util.Base64's.
     */
    static String toBase64(byte[] bytes, int flags) {
        // Example: passing Base64.NO_WRAP gives one line with no line breaks, while DEFAULT wraps
        // long output.
        return Base64.encodeToString(bytes, flags);
    }

    /**
     * A byte array is returned as it is; any other body is written out to one.
     */
    static PapiTypedByteArray readOutputToBytesIfNeeded(PapiTypedOutput output) throws IOException {
        if (output instanceof PapiTypedByteArray) {
            return (PapiTypedByteArray) output;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        output.write(bytes);
        // The MIME type and the file name carry over to the copy.
        return new PapiTypedByteArray(output.mimeType(), bytes.toByteArray(), output.fileName());
    }

    /**
     * A byte array is returned as it is; any other body is read and its stream closed.
     */
    static PapiTypedByteArray readInputToBytesIfNeeded(PapiTypedInput input) throws IOException {
        if (input instanceof PapiTypedByteArray) {
            return (PapiTypedByteArray) input;
        }
        InputStream in = input.in();
        try {
            // A null stream yields an empty byte array instead of an error.
            byte[] bytes = in != null ? PapiRestAdapter.inputStreamToBytes(in) : new byte[0];
            // Unlike the output case, no file name is passed to the copy.
            return new PapiTypedByteArray(input.mimeType(), bytes);
        } finally {
            // Closing in finally releases the stream even when reading throws.
            if (in != null) {
                in.close();
            }
        }
    }

    private Utils() {
    }
}
