/*
 * Gson-based converter. toOutput serializes an object to UTF-8 JSON bytes inside a typed output
 * with a JSON MIME type. fromInput parses a body stream into the requested Type. Read and parse
 * failures all become PapiConversionException, and the reader is closed whenever it was opened.
 */
package de.talnetec.papi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class PapiGsonConverter implements PapiConverter {
    private final Gson gson;

    public PapiGsonConverter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public PapiTypedOutput toOutput(Object object) {
        try {
            return new JsonTypedOutput(gson.toJson(object).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is treated as
            // impossible.
            throw new AssertionError("Unknown encoding");
        }
    }

    @Override
    public Object fromInput(PapiTypedInput input, Type type) throws PapiConversionException {
        InputStreamReader isr = null;
        try {
            // Decoding is fixed to UTF-8, matching what toOutput writes.
            isr = new InputStreamReader(input.in(), "UTF-8");
            return gson.fromJson(isr, type);
        } catch (IOException e) {
            throw new PapiConversionException(e.getMessage(), e);
        } catch (JsonParseException unexpected) { // from gson and theoretically just runtime exceptions
            // Gson wraps stream failures. A cause whose class is exactly IOException (a subclass
            // does not match, because equals compares classes) is unwrapped, so the exception
            // carries the I/O message.
            Throwable cause = unexpected.getCause();
            if (cause != null && cause.getClass().equals(IOException.class)) {
                throw new PapiConversionException(cause.getMessage(), cause);
            }
            throw new PapiConversionException(unexpected.getMessage(), unexpected);
        } finally {
            // isr is null only if opening the stream or building the reader threw. Close failures
            // are ignored so they cannot hide the result or the original exception.
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static final class JsonTypedOutput implements PapiTypedOutput {
        private final String mimeType;
        private final byte[] bytes;

        private JsonTypedOutput(byte[] bytes) {
            // Fixed, because toOutput always produces UTF-8 JSON.
            this.mimeType = "application/json; charset=UTF-8";
            this.bytes = bytes;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public int length() {
            // The exact byte count of the prebuilt array, so it can serve as Content-Length before
            // writing.
            return bytes.length;
        }

        @Override
        public String fileName() {
            // Returns no file name, so a multipart header for this body omits the filename
            // attribute.
            return null;
        }

        @Override
        public void write(OutputStream out) throws IOException {
            out.write(bytes);
        }
    }
}
