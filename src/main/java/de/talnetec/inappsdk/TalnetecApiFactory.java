/*
 * Builds a TalnetecApi for an integrator in the background and hands it to a registration
 * listener. registerWithAPIKey checks the context and key first. A new thread then resolves a
 * card-type identifier through CardTypeCacheUpdater, using a private preferences file and the
 * app's files directory, and constructs TalnetecApiImplementation with it. Both the success and
 * the failure outcome of that thread are posted through a MainThreadExecutor, so the listener is
 * not called from the registration thread itself.
 */
package de.talnetec.inappsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.talnetec.inappsdk.errors.MissingApiKeyError;
import de.talnetec.inappsdk.errors.MissingApplicationContextError;
import de.talnetec.inappsdk.errors.codes.ApiErrorCode;
import de.talnetec.inappsdk.listeners.RegistrationListener;
import de.talnetec.papi.PapiRestAdapter;

import java.io.File;

/**
 * Constructs the entry point to SDK API
 */
public final class TalnetecApiFactory {
    /**
     * Name of the private SharedPreferences file that holds the card-brand cache.
     */
    private static final String CARD_BRAND_CACHE_PREFERENCES = "de.talnetec.card_brand_preferences";
    /**
     * Registers the integrator in the SDK using the integrator API key.
     *
     * @param integratorApiKey the integrator API key
     */
    public static void registerWithAPIKey(final Context context, final String integratorApiKey, final RegistrationListener registrationListener) {

        // Input checks run only when a listener is given. Without one, a null context or key goes
        // straight to the thread, and its outcome is reported to no one because both callbacks are
        // skipped.
        if(registrationListener != null) {

            if(null == context) {
                registrationListener.onRegistrationFailed(new MissingApplicationContextError(
                         ApiErrorCode.APPLICATION_CONTEXT_MISSING, "Application context is null"));
                return;
            }

            if (integratorApiKey == null || integratorApiKey.isEmpty()) {
                registrationListener.onRegistrationFailed(new MissingApiKeyError(
                        ApiErrorCode.API_KEY_MISSING, "API key is null or empty"));
                return;
            }
        }

        final MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();

        Thread registrationThread = new Thread() {

            @Override public void run() {
                // Catching Throwable turns even an Error raised while building the identifier or
                // the API into an onRegistrationFailed callback, instead of ending the thread with
                // nothing reported.
                try {

                    CardTypeIdentifier cardTypeIdentifier = getCardTypeIdentifier(context, integratorApiKey, context.getPackageName());

                    final TalnetecApi talnetecApi = new TalnetecApiImplementation(context, integratorApiKey, cardTypeIdentifier);

                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (registrationListener != null) {
                                registrationListener.onRegistrationSuccessful(talnetecApi);
                            }
                        }
                    });

                }
                catch (final Throwable error) {
                    mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {

                            if (registrationListener != null) {
                                registrationListener.onRegistrationFailed(error);
                            }
                        }
                    });
                }
            }
        };

        registrationThread.start();
    }

    /**
     * Builds a PapiRestAdapter bound to the key and package, then lets CardTypeCacheUpdater return
     * the latest identifier from the given preferences and directory. A fresh adapter and Gson are
     * created on every call.
     */
    private static  CardTypeIdentifier resolveCardTypeIdentifier(String apiKey, String packageName, SharedPreferences preferences, File fileDir) {
        PapiRestAdapter papiRestAdapter = RestAdapters.javaRestAdapter(apiKey, packageName);

        Gson gson = new Gson();
        CardTypeCacheUpdater cacheUpdater = new CardTypeCacheUpdater(preferences, papiRestAdapter, fileDir, gson);

        return cacheUpdater.getLatestCardTypeIdentifier();
    }

    private static CardTypeIdentifier getCardTypeIdentifier(Context applicationContext, String apiKey, String packageName) {
        // A different file name would read a separate, empty preferences file.
        SharedPreferences cardBrandCachePreferences = applicationContext.getSharedPreferences(CARD_BRAND_CACHE_PREFERENCES, Context.MODE_PRIVATE);
        File cardBrandCacheFileDir = applicationContext.getFilesDir();

        return resolveCardTypeIdentifier(apiKey, packageName, cardBrandCachePreferences, cardBrandCacheFileDir);
    }
}
