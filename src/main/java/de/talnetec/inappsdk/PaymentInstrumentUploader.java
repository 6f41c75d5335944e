/*
 * addPaymentInstrumentToUpload queues a bundle and starts the upload task only when none is
 * running. From then on, uploadFirst, retryOrDrop and uploadDone hand control to one another on
 * the executor until the queue drains. The queue and the uploading flag are shared with calling
 * threads under this object's lock; retries belongs to the upload task alone. Every instrument
 * leaves through uploadDone, whether it succeeded or was dropped, and uploadDone then starts the
 * next one or calls the listener.
 */
package de.talnetec.inappsdk;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Uploads queued payment instruments one after another on the executor. Without network, or after
 * a failure that may pass later, the same instrument is tried again with a growing delay, up to
 * RETRY_COUNT times; then, or after any other failure, it is dropped. The listener fires once the
 * queue is empty and no upload is running.
 */
class PaymentInstrumentUploader {

    private static final int RETRY_COUNT = 3;
    private static final long RETRY_DELAY_SECONDS = 30;

    private final TalnetecBackendApiRestAdapter backendApi;
    private final NetworkHelper networkHelper;
    private final ScheduledExecutorService executor;
    private final EventIntegratorLogger eventLogger;

    /**
     * Read and written only while holding this object's lock, together with uploading.
     */
    private final Queue<PaymentInstrumentBundle> uploadQueue = new LinkedList<>();
    /**
     * True from the moment a bundle is queued while no task runs until uploadDone finds the queue
     * empty; it keeps a second upload task from starting in parallel.
     */
    private boolean uploading = false;
    /**
     * Tries of the first instrument; used only by the upload task, which runs on the executor.
     */
    private int retries = 0;

    /**
     * Volatile because it is set on the caller's thread and read on the executor's thread.
     */
    private volatile OnUploadCompleteListener completeListener;

    /**
     * The same Runnable instance serves every first start, every next bundle and every delayed
     * retry.
     */
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            uploadFirst();
        }
    };

    PaymentInstrumentUploader(TalnetecBackendApiRestAdapter backendApi, ConnectivityManager connectivityManager,
                              ScheduledExecutorService executor, Context context) {
        this.backendApi = backendApi;
        this.networkHelper = new NetworkHelper(connectivityManager);
        this.executor = executor;
        this.eventLogger = new EventIntegratorLogger(new EventLogger(context));
    }

    void setCompleteListener(OnUploadCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    void addPaymentInstrumentToUpload(PaymentInstrumentBundle paymentInstrumentBundle) {
        synchronized (this) {
            uploadQueue.add(paymentInstrumentBundle);
            // A running task reaches this bundle after uploadDone polls the ones ahead of it, so
            // no second task is started.
            if (uploading) {
                return;
            }
            uploading = true;
        }
        // Runs outside the lock; uploading is already true, so an add arriving now only queues its
        // bundle and returns.
        executor.execute(uploadTask);
    }

    private void uploadFirst() {
        PaymentInstrumentBundle bundle;
        synchronized (this) {
            // peek, not poll: the bundle stays at the head so a retry finds it again, and only
            // uploadDone removes it. The queue is not empty here, because uploading is true only
            // while it holds a bundle.
            bundle = uploadQueue.peek();
        }
        // Having no network counts as a retryable failure, and the backend is not called at all.
        if (!networkHelper.isNetworkConnectedOrConnecting()) {
            retryOrDrop();
            return;
        }
        try {
            backendApi.addPaymentInstrument(bundle.getUserToken(), bundle.getPaymentInstrument(), bundle.getUseCase());
            // The success event is logged only after the backend call returned without throwing; a
            // dropped instrument logs no event.
            eventLogger.log(Events.EVENT_ADD_PAYMENT_INSTRUMENT_SUCCESS, bundle.getUserToken(),
                    Events.dataFromPaymentInstrument(bundle.getPaymentInstrument()));
            uploadDone();
        } catch (Throwable throwable) {
            // Example: a network error or a status of 500 schedules a retry, while a 400 or any
            // throwable that is not a PapiError drops the instrument at once.
            if (ErrorHelper.shouldRetry(throwable)) {
                retryOrDrop();
            } else {
                uploadDone();
            }
        }
    }

    /**
     * With RETRY_DELAY_SECONDS 30 the tries wait 30, 60 and 90 s.
     */
    private void retryOrDrop() {
        // An instrument gets at most four tries: the first one plus RETRY_COUNT retries. The
        // failure that finds retries already at 3 drops the bundle.
        if (retries < RETRY_COUNT) {
            retries++;
            executor.schedule(uploadTask, retries * RETRY_DELAY_SECONDS, TimeUnit.SECONDS);
        } else {
            uploadDone();
        }
    }

    /**
     * Takes the first instrument off the queue and goes on with the next, or reports completion.
     */
    private void uploadDone() {
        // Reset before the next bundle, so each instrument starts with the full retry budget.
        retries = 0;
        boolean done;
        synchronized (this) {
            uploadQueue.poll();
            done = uploadQueue.isEmpty();
            // The flag is cleared under the same lock as the empty check, so an add that arrives
            // right after sees false and starts a fresh task.
            uploading = !done;
        }
        if (!done) {
            executor.execute(uploadTask);
        } else if (completeListener != null) {
            // Runs on the executor thread that finished the last upload, not on the main thread.
            completeListener.onUploadCompleted();
        }
    }

    interface OnUploadCompleteListener {
        void onUploadCompleted();
    }
}
