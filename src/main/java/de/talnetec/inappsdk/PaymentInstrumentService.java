/*
 * Uploads payment instruments in the background, one after another. startAddingPaymentInstrument
 * writes the bundle as JSON into an intent. onStartCommand reads it back with
 * PaymentInstrumentDeserializer, so the instrument comes back as its concrete subclass, and then
 * queues it on a PaymentInstrumentUploader. The uploader is built on the first intent that carries
 * a bundle, because the API key and package name arrive only with that intent. When the uploader
 * reports completion, the service stops using the last recorded start id.
 */
package de.talnetec.inappsdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.Executors;

/**
 * Service responsible for communication with Talnetec backend servers, i.e. for uploading payment instruments sequentially.
 */
public class PaymentInstrumentService extends Service implements PaymentInstrumentUploader.OnUploadCompleteListener {

    private static final String EXTRA_PAYMENT_INSTRUMENT_BUNDLE = "paymentBundle";

    private static final String EXTRA_API_KEY = "apiKey";

    private static final String EXTRA_PACKAGE_NAME = "packageName";

    private PaymentInstrumentUploader paymentInstrumentUploader;

    /**
     * Holds -1 until an intent with a bundle has been queued.
     */
    private int lastStartedId = -1;

    static void startAddingPaymentInstrument(Context context, PaymentInstrumentBundle paymentInstrumentBundle, String apiKey, String packageName) {
        Intent intent = new Intent(context, PaymentInstrumentService.class);
        Gson gson = new Gson();
        // The JSON keeps the instrument's "type" field, which the deserializer needs in order to
        // pick the subclass.
        String serializedPaymentInstrument = gson.toJson(paymentInstrumentBundle);
        intent.putExtra(EXTRA_PAYMENT_INSTRUMENT_BUNDLE, serializedPaymentInstrument);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EXTRA_API_KEY, apiKey);
        context.startService(intent);
    }

    /**
     * Only the first bundle intent reaches this method. The key and package name sent with later
     * intents are ignored once the uploader exists.
     */
    private void lateInitialization(String apiKey, String packageName) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        paymentInstrumentUploader = new PaymentInstrumentUploader(RestAdapters.buildBackendApi(apiKey, packageName),
                connectivityManager, Executors.newSingleThreadScheduledExecutor(), getApplicationContext());
        paymentInstrumentUploader.setCompleteListener(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PAYMENT_INSTRUMENT_BUNDLE)) {
            final String apiKey = intent.getStringExtra(EXTRA_API_KEY);
            final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);

            if(paymentInstrumentUploader == null) { lateInitialization(apiKey, packageName); }
            // The listener is attached again here because onUploadCompleted sets it to null.
            paymentInstrumentUploader.setCompleteListener(this);

            final String serializedPaymentInstrument = intent.getStringExtra(EXTRA_PAYMENT_INSTRUMENT_BUNDLE);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PaymentInstrument.class, new PaymentInstrumentDeserializer());
            Gson gson = gsonBuilder.create();
            // The bundle's instrument field is declared as PaymentInstrument, so the registered
            // deserializer picks the subclass. An unknown type leaves the bundle holding a null
            // instrument.
            final PaymentInstrumentBundle paymentBundle = gson.fromJson(serializedPaymentInstrument, PaymentInstrumentBundle.class);

            paymentInstrumentUploader.addPaymentInstrumentToUpload(paymentBundle);
            // The start id is recorded only when a bundle was queued. Intents without a bundle do
            // not change which start id stopSelf uses.
            lastStartedId = startId;
        }
        // With START_REDELIVER_INTENT, if the process is killed before the service stops, Android
        // delivers the intent again and the bundle is queued once more.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onUploadCompleted() {
        // stopSelf(int) stops the service only when this id matches the most recent start, so a
        // start that arrived later keeps the service running.
        stopSelf(lastStartedId);
        // The listener is detached after stopping, so a later completion does not call stopSelf
        // again; the next start with a bundle attaches it anew.
        paymentInstrumentUploader.setCompleteListener(null);
    }

}
