package de.talnetec.papi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binary data with an associated mime type.
 */
public class PapiTypedByteArray implements PapiTypedOutput, PapiTypedInput {
    private final String mimeType;
    private final byte[] bytes;
    private final String filename;

    public PapiTypedByteArray(String mimeType, byte[] bytes) {
        this(mimeType, bytes, null);
    }

    /**
     * Constructs a new typed byte array. CAUTION: Do NOT modify the contents of <code>bytes</code>.
     */
    public PapiTypedByteArray(String mimeType, byte[] bytes, String filename) {
        // A null mime type becomes "application/unknown", so mimeType() never returns null.
        if (mimeType == null) {
            mimeType = "application/unknown";
        }
        if (bytes == null) {
            throw new RuntimeException("bytes array cannot be null");
        }
        this.mimeType = mimeType;
        // The array is kept, not copied, so later changes to it show in length(), in() and
        // bytes().
        this.bytes = bytes;
        this.filename = filename;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public int length() {
        return bytes.length;
    }

    @Override
    public String fileName() {
        return filename;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(bytes);
    }

    @Override
    public InputStream in() throws IOException {
        // Each call returns a new stream starting at offset 0, so the data can be read any number
        // of times.
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Returns the internal bytes array. CAUTION: Do NOT modify these contents.
     */
    public byte[] bytes() {
        return bytes;
    }

}
