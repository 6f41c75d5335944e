/*
 * Builds PapiRestAdapter instances for the backend. The first is signed and uses a Gson converter
 * set up for PaymentInstrument, and TalnetecBackendApiRestAdapter wraps it. The second is a plain
 * adapter used for event logging. Both read the base URL each time they are built, so a property
 * set before building takes effect.
 */
package de.talnetec.inappsdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.talnetec.papi.PapiGsonConverter;
import de.talnetec.papi.PapiRestAdapter;

import java.nio.charset.Charset;

/**
 * Builds the adapters that talk to the backend. The system property talnetec.api.url, where set,
 * replaces the base URL.
 */
final class RestAdapters {

    private static final String BASE_URL = "https://api.talnetec.de";
    private static final String BASE_URL_PROPERTY = "talnetec.api.url";

    /**
     * Signs each request with the API key and checks each response's signature.
     */
    static PapiRestAdapter javaRestAdapter(String apiKey, String packageName) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(PaymentInstrument.class, new PaymentInstrumentSerializer())
                .registerTypeAdapter(PaymentInstrument.class, new PaymentInstrumentDeserializer())
                .create();
        // The HMAC key is the UTF-8 bytes of the API key, so the same key string gives the same
        // signing key whatever the platform's default charset is.
        HmacConstructor hmacConstructor = new HmacConstructor(apiKey.getBytes(Charset.forName("UTF-8")));
        // One interceptor with the app's package name serves every request made through this
        // adapter.
        return new PapiRestAdapter.Builder(baseUrl())
                .setConverter(new PapiGsonConverter(gson))
                .setUniversalInterceptor(new HmacInterceptor(hmacConstructor, packageName))
                .build();
    }

    static TalnetecBackendApiRestAdapter buildBackendApi(String apiKey, String packageName) {
        return new TalnetecBackendApiRestAdapter(javaRestAdapter(apiKey, packageName));
    }

    /**
     * Events are sent unsigned.
     */
    static EventLoggingRestAdapter eventLoggingRestAdapter() {
        // No converter and no interceptor are set, so this adapter uses the builder's defaults.
        return new EventLoggingRestAdapter(new PapiRestAdapter.Builder(baseUrl()).build());
    }

    private static String baseUrl() {
        // Read anew on each call, so SdkTestBase can point the SDK at its local server by setting
        // the property before it registers; the fixed URL applies when the property is unset.
        return System.getProperty(BASE_URL_PROPERTY, BASE_URL);
    }

    private RestAdapters() {
    }
}
