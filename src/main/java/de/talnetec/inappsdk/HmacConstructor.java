/*
 * Computes the values used to sign requests and check responses. One is a URL-safe Base64 SHA-256
 * hash of a body; the other is an HMAC-SHA256 over newline-joined fields, keyed by the secret
 * given at construction. HmacInterceptor feeds the body hash into both the request and the
 * response HMAC, so the field order here decides the signature.
 */
package de.talnetec.inappsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class HmacConstructor {

    private final byte[] secret;

    public HmacConstructor(@NonNull byte[] secret) {
        this.secret = secret;
    }

    public String constructBodyHash(byte[] body) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // An empty body is hashed too, giving a fixed non-empty value.
        byte[] bodyHash = Utils.constructHash(body, "SHA-256");
        String base64Hash = Utils.toBase64(bodyHash, Base64.URL_SAFE);
        return base64Hash.trim();
    }

    public String constructHmacForRequest(@NonNull String httpVerb,
                                          @NonNull String requestURL,
                                          @NonNull String applicationId,
                                          @NonNull String bodyHash,
                                          @Nullable Long timestamp)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {

        // Fields are joined by newlines, e.g. "POST\n<url>\n<appId>\n<bodyHash>\n<seconds>". A
        // null timestamp leaves the last line empty but keeps the separator before it.
        String stringToSign = httpVerb + "\n" +
                requestURL + "\n" +
                applicationId + "\n" +
                bodyHash + "\n" +
                (timestamp == null ? "" : timestamp);

        return calculateHmac(stringToSign, this.secret);
    }

    public String constructHmacForResponse(@NonNull String httpCode,
                                           @NonNull String bodyHash,
                                           @Nullable Long timestamp)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {

        // The response signature covers only the status code, body hash and timestamp, e.g.
        // "200\n<bodyHash>\n<seconds>".
        String stringToSign = httpCode + "\n" + bodyHash + "\n" + (timestamp == null ? "" : timestamp);

        return calculateHmac(stringToSign, this.secret);
    }

    private String calculateHmac(String content,
                                 byte[] keyBytes) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {

        SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(key);
        // The content is encoded as UTF-8 before signing, so the signed bytes do not depend on the
        // platform's default charset.
        final byte[] bytes = mac.doFinal(content.getBytes("UTF-8"));
        String hmac = Utils.toBase64(bytes, Base64.URL_SAFE);
        // strip line breaks the encoding may append
        return hmac.trim();
    }
}
