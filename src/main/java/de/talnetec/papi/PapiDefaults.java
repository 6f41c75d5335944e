/*
 * Supplies fallback components: a URL-connection client, a converter backed by a default Gson, and
 * no-op request and universal interceptors. Each call builds a new client and converter, while the
 * interceptors are the shared NONE instances.
 */
package de.talnetec.papi;

import com.google.gson.Gson;

class PapiDefaults {

    static PapiClient client() {
        return new PapiUrlConnectionClient();
    }

    static PapiConverter converter() {
        return new PapiGsonConverter(new Gson());
    }

    static PapiRequestInterceptor interceptor() {
        return PapiRequestInterceptor.NONE;
    }

    static PapiUniversalInterceptor universalInterceptor() {
        return PapiUniversalInterceptor.NONE;
    }
}
