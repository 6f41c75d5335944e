/*
 * Runs a PapiRequest over HttpURLConnection and wraps the result as a PapiResponse. For https URLs
 * an optional SSL socket factory is applied; after that come the timeouts, the method, the headers
 * and the body. The response body is an unread stream from the connection, or its error stream for
 * statuses of 400 and above. PapiRestAdapter reads that stream into memory and closes it.
 */
package de.talnetec.papi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Provides a simple {@link PapiClient} that uses HttpUrlConnection.
 */
public class PapiUrlConnectionClient implements PapiClient {
    private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 15 * 1000; // 15s
    private static final int DEFAULT_READ_TIMEOUT_MILLIS = 20 * 1000; // 20s

    private final SSLSocketFactory sslSocketFactory;
    /**
     * The timeout fields are not final; the setters change them, and execute reads them only when
     * it opens each connection.
     */
    private int connectTimeout;
    private int readTimeout;

    public PapiUrlConnectionClient() {
        connectTimeout = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        readTimeout = DEFAULT_READ_TIMEOUT_MILLIS;
        sslSocketFactory = null;
    }

    /**
     * Create an instance using the supplied {@link SSLSocketFactory} to talk to HTTPS URLs. If you
     * do not have a special socket factory, you should use the no-arg constructor instead.
     */
    public PapiUrlConnectionClient(SSLSocketFactory sslSocketFactory) {
        connectTimeout = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        readTimeout = DEFAULT_READ_TIMEOUT_MILLIS;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public PapiResponse execute(PapiRequest request) throws IOException {
        URL url = new URL(request.getUrl());

        HttpURLConnection urlConnection;
        // Only https connections can take a socket factory, so the cast is done only for that
        // protocol.
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            if (sslSocketFactory != null) {
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
            }
            urlConnection = httpsURLConnection;
        } else {
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        urlConnection.setConnectTimeout(connectTimeout);
        urlConnection.setReadTimeout(readTimeout);
        urlConnection.setDoInput(true);
        // An unsupported method string makes HttpURLConnection throw a ProtocolException, which is
        // an IOException.
        urlConnection.setRequestMethod(request.getMethod());

        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }

        PapiTypedOutput body = request.getBody();
        if (body != null) {
            urlConnection.setDoOutput(true);
            // This is set after the request headers, so the body's mime type replaces any
            // Content-Type header taken from the request.
            urlConnection.setRequestProperty("Content-Type", body.mimeType());

            // Fixed-length mode streams the body without buffering it, so length() must be the
            // exact byte count that write() produces. A body of unknown length (-1) goes chunked.
            if (body.length() > -1) {
                urlConnection.setFixedLengthStreamingMode(body.length());
                urlConnection.setRequestProperty("Content-Length", String.valueOf(body.length()));
            } else {
                // A chunk length of 0 makes HttpURLConnection use its default chunk size.
                urlConnection.setChunkedStreamingMode(0);
            }

            OutputStream outputStream = urlConnection.getOutputStream();
            body.write(outputStream);
        }
        return readResponse(urlConnection);
    }

    private PapiResponse readResponse(HttpURLConnection urlConnection) throws IOException {
        String url = urlConnection.getURL().toString();
        // Asking for the status code sends the request if needed and reads the status line.
        int status = urlConnection.getResponseCode();
        Map<String, String> headers = new HashMap<>();
        // A header with several values keeps only the last one, since each value overwrites the
        // map entry for that name.
        for (Map.Entry<String, List<String>> entry : urlConnection.getHeaderFields().entrySet()) {
            for (String value : entry.getValue()) {
                headers.put(entry.getKey(), value);
            }
        }
        String responseMessage = urlConnection.getResponseMessage();
        InputStream inputStream;
        // HttpURLConnection throws from getInputStream for error statuses, so those responses read
        // from the error stream, which can be null.
        if (status >= 400) {
            inputStream = urlConnection.getErrorStream();
        } else {
            inputStream = urlConnection.getInputStream();
        }
        // getContentLength returns -1 when the server gives no Content-Length, which matches the
        // unknown-length rule of PapiTypedInput.
        return new PapiResponse(url, status, responseMessage,
                new ResponseTypedInput(urlConnection.getContentType(), urlConnection.getContentLength(),
                        inputStream), headers);
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * in() returns the same live stream on every call, so the body can be read only once.
     */
    private static final class ResponseTypedInput implements PapiTypedInput {
        private final String mimeType;
        private final int length;
        private final InputStream input;

        private ResponseTypedInput(String mimeType, int length, InputStream input) {
            this.mimeType = mimeType;
            this.length = length;
            this.input = input;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public int length() {
            return length;
        }

        @Override
        public InputStream in() throws IOException {
            return input;
        }
    }
}
