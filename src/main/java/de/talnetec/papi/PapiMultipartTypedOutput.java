package de.talnetec.papi;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Body that can contain multiple different {@link PapiTypedOutput}s using MIME {@code multipart/form-data} encoding.
 */
public class PapiMultipartTypedOutput implements PapiTypedOutput {
    private final List<Part> parts = new ArrayList<>();

    private final String boundary;
    private final byte[] footer;

    private int length;

    public PapiMultipartTypedOutput() {
        // A random UUID boundary is unlikely to appear inside any part body.
        this(UUID.randomUUID().toString());
    }

    PapiMultipartTypedOutput(String boundary) {
        this.boundary = boundary;
        // The footer is counted from the start, so with no parts write() still emits it. Boundary
        // "abc" gives "\r\n--abc--\r\n", 11 bytes.
        this.footer = buildBoundary(boundary, false, true);
        this.length = footer.length;

    }

    /**
     * Add a part to this {@code multipart/form-data} content.
     *
     * @param name  name of this part. Corresponds to the {@code name} specified as a
     *              {@code <input>} {@code name} attribute in a {@code <form>}.
     * @param output body of this part.
     * @throws RuntimeException name or output are {@code null}, or the output length is negative.
     */
    public void addPart(String name, PapiTypedOutput output) {
        if (name == null) {
            throw new RuntimeException("Part name can not be null.");
        }
        if (output == null) {
            throw new RuntimeException("Part name=" + name + ": Output is null");
        }
        // Part sizes are summed into length, so a negative length would corrupt the total.
        if (output.length() < 0) {
            throw new RuntimeException("Part name=" + name + ": Output length is negative");
        }
        // Only the first part's delimiter skips the leading CRLF, since nothing comes before it.
        final Part part = new Part(name, output, boundary, parts.isEmpty());
        parts.add(part);
        // length is a running total computed when the part is added, so a part's body length must
        // not change afterwards.
        length += part.size();
    }

    @Override
    public String mimeType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // Order must be boundary, header, body for each part, then the footer, so the bytes match
        // length().
        for (Part part : parts) {
            part.write(out);
        }
        out.write(footer);
    }

    /**
     * Build a part delimited by the a given boundary. If it is not the first part, it must be prefixed with a
     * new line after the last part close delimiter boundary. Last part needs to have two hyphen appended to
     * the boundary end.
     */
    private static byte[] buildBoundary(String boundary, boolean first, boolean last) {
        try {
            final StringBuilder builder = new StringBuilder();
            // With boundary "abc", the first delimiter is "--abc\r\n" (7 bytes) and later ones are
            // "\r\n--abc\r\n" (9 bytes).
            if (!first) {
                builder.append("\r\n");
            }
            builder.append("--").append(boundary);
            if (last) {
                builder.append("--");
            }
            builder.append("\r\n");
            return builder.toString().getBytes("UTF-8");
        } catch (IOException exception) {
            throw new RuntimeException("Error adding boundary", exception);
        }
    }

    private static byte[] buildHeader(String name, PapiTypedOutput value) {
        try {
            final StringBuilder headers = new StringBuilder();
            headers.append("Content-Disposition: form-data; name=\"").append(name);
            // The name's quote is closed here before filename. The quote appended below closes
            // whichever value came last.
            if (value.fileName() != null) {
                headers.append("\"").append("; filename=\"").append(value.fileName());

            }
            // Content-Length is this part's own body length, not the length of the whole multipart
            // body.
            headers.append("\"")
                    .append("\r\nContent-Type: ").append(value.mimeType())
                    .append("\r\nContent-Length: ").append(value.length())
                    .append("\r\nContent-Transfer-Encoding: binary\r\n\r\n");
            return headers.toString().getBytes("UTF-8");
        } catch (IOException exception) {
            throw new RuntimeException("Unable to write multipart header", exception);
        }
    }

    private static final class Part {
        private final PapiTypedOutput body;
        private final byte[] headerSubPart;
        private final byte[] boundarySubPart;

        private Part(String name, PapiTypedOutput body, String boundary, boolean first) {
            this.body = body;
            this.headerSubPart = buildHeader(name, body);
            this.boundarySubPart = buildBoundary(boundary, first, false);
        }

        /**
         * Must equal the bytes write() emits, because the sum becomes the multipart length().
         */
        public int size() {
            return body.length() + headerSubPart.length + boundarySubPart.length;
        }

        public void write(OutputStream out) throws IOException {
            out.write(boundarySubPart);
            out.write(headerSubPart);
            body.write(out);
        }
    }
}
