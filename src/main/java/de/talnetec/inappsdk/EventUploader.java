/*
 * Buffers events and uploads them in batches on a scheduled executor. addEventsToUpload appends to
 * a shared list, then either restarts a delayed upload timer or, once the buffer reaches the
 * threshold, runs an upload at once. Each upload task takes the whole buffer on its first run and
 * sends it through EventLoggingRestAdapter. Failed sends other than HTTP 4xx are rescheduled with
 * a growing delay, up to retryCount times. The buffer and a counter of running uploads are both
 * guarded by EVENT_LIST_LOCK, and the completion listener fires when the buffer is empty and no
 * upload is running.
 */
package de.talnetec.inappsdk;

import de.talnetec.papi.PapiError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class EventUploader {

    /**
     * Static, so every EventUploader instance shares this one lock for its buffer and counter.
     */
    private static final Object EVENT_LIST_LOCK = new Object();
    private static final int DEFAULT_RETRY_COUNT = 3;

    private final EventLoggingRestAdapter restAdapter;
    private final List<Event> uploadEvents = new ArrayList<>();
    private final ScheduledExecutorService executor;

    private OnUploadCompleteListener completeListener;
    /**
     * Incremented when a task first takes the buffer and decremented in uploadDone, so it stays
     * above zero while a batch is being sent or is waiting for a retry.
     */
    private int runningUploads = 0;
    private volatile ScheduledFuture<?> lastScheduledUpload = null;

    private final int eventBufferingPeriod;
    private final int eventThreshold;
    private final int retryCount;

    public EventUploader(EventLoggingRestAdapter restAdapter,
                         int eventBufferingPeriod,
                         int eventThreshold) {
        this(restAdapter,
                eventBufferingPeriod,
                eventThreshold,
                DEFAULT_RETRY_COUNT,
                Executors.newSingleThreadScheduledExecutor());
    }

    public EventUploader(EventLoggingRestAdapter restAdapter,
                         int eventBufferingPeriod,
                         int eventThreshold,
                         int retryCount,
                         ScheduledExecutorService executor) {

        this.restAdapter = restAdapter;
        this.eventBufferingPeriod = eventBufferingPeriod;
        this.eventThreshold = eventThreshold;
        this.retryCount = retryCount;
        this.executor = executor;
    }

    public void addEventsToUpload(List<Event> events) {
        // Each call restarts the buffering timer. The pending delayed task is cancelled without
        // interrupting it, and the events it would have taken stay in the buffer for the next
        // task. Example: with a threshold of 10, a buffer of 9 schedules an upload
        // eventBufferingPeriod seconds later, and the tenth event triggers an immediate one.
        cancelScheduledUpload();
        int nbEventUploadRequests;
        synchronized (EVENT_LIST_LOCK) {
            uploadEvents.addAll(events);
            nbEventUploadRequests = uploadEvents.size();
        }
        if (nbEventUploadRequests > 0) {
            if (nbEventUploadRequests < eventThreshold) {
                scheduleEventsUpload();
            } else {
                uploadEventsNow();
            }
        } else {
            // Reached only when both the added list and the buffer are empty, which gives the
            // listener a chance to fire.
            stopIfDone();
        }

    }

    public OnUploadCompleteListener getCompleteListener() {
        return completeListener;
    }

    public void setCompleteListener(OnUploadCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    private synchronized boolean isUploadScheduled() {
        return lastScheduledUpload != null &&
                !lastScheduledUpload.isCancelled() &&
                !lastScheduledUpload.isDone();
    }

    private synchronized void cancelScheduledUpload() {
        if (lastScheduledUpload != null) {
            lastScheduledUpload.cancel(false);
        }
    }

    private synchronized void scheduleEventsUpload() {
        EventsUploadTask uploadTask = new EventsUploadTask(restAdapter, retryCount, eventBufferingPeriod);
        scheduleUpload(uploadTask, eventBufferingPeriod);
    }

    private synchronized void uploadEventsNow() {
        EventsUploadTask uploadTask = new EventsUploadTask(restAdapter, retryCount, eventBufferingPeriod);
        uploadNow(uploadTask);
    }

    /**
     * Only buffered uploads go through here; retries are scheduled on the executor directly, so a
     * new event cannot cancel them.
     */
    private synchronized void scheduleUpload(EventsUploadTask eventsUploadTask, long seconds) {
        lastScheduledUpload = executor.schedule(eventsUploadTask, seconds, TimeUnit.SECONDS);
    }

    private synchronized void uploadNow(EventsUploadTask eventsUploadTask) {
        // Immediate uploads are not stored in lastScheduledUpload, so a later call cannot cancel
        // them.
        executor.execute(eventsUploadTask);
    }

    private void stopIfDone() {
        synchronized (EVENT_LIST_LOCK) {
            // The listener is called while the lock is held, on whichever thread reaches this
            // point: the caller's thread or the executor's.
            if (uploadEvents.isEmpty() && runningUploads == 0) {
                if (completeListener != null) {
                    completeListener.onUploadCompleted();
                }
            }
        }
    }

    private class EventsUploadTask implements Runnable {

        private final int retryCount;
        private final EventLoggingRestAdapter restAdapter;
        private final long retrySeconds;
        private int retries = 0;

        /**
         * Null until the first run, then kept, so retries resend the same batch instead of taking
         * the buffer again.
         */
        private List<Event> mEvents = null;

        private EventsUploadTask(EventLoggingRestAdapter restAdapter, int retryCount, int retrySeconds) {
            this.restAdapter = restAdapter;
            this.retryCount = retryCount;
            this.retrySeconds = retrySeconds;
        }

        @Override
        public void run() {

            if (mEvents == null) {
                synchronized (EVENT_LIST_LOCK) {
                    mEvents = new ArrayList<>(uploadEvents);
                    uploadEvents.clear();
                    runningUploads++;
                }
            }

            performUpload(mEvents);
        }

        private void performUpload(List<Event> events) {

            if (!events.isEmpty()) {
                try {
                    restAdapter.sendEvents(events);

                    uploadDone();
                } catch (PapiError papiError) {

                    if (papiError.getResponse() != null) {
                        int statusCode = papiError.getResponse().getStatusCode();
                        // An HTTP 4xx response ends the upload without a retry, and the batch is
                        // discarded. Other statuses, and errors without a response, go to the
                        // retry path.
                        if (isClientError(statusCode)) {
                            uploadDone();
                        } else {
                            retryOrWaitOrStop();
                        }
                    } else {
                        retryOrWaitOrStop();
                    }
                }
            } else {
                // An empty snapshot, which happens when another task already took the buffer,
                // still counts as a finished upload, so the counter returns to its previous value.
                uploadDone();
            }
        }

        private boolean isClientError(int httpStatusCode) {
            return httpStatusCode >= 400 && httpStatusCode < 500;
        }

        private void retryOrWaitOrStop() {

            if (retries < retryCount) {
                retries++;
                // Linear back-off: with retrySeconds 10 and retryCount 3, the retries wait 10, 20
                // and 30 seconds. After the third failure the batch is dropped through uploadDone.
                long delay = retries * retrySeconds;

                executor.schedule(this, delay, TimeUnit.SECONDS);
            } else {
                uploadDone();
            }
        }

        private void uploadDone() {

            synchronized (EVENT_LIST_LOCK) {
                runningUploads--;
            }

            stopIfDone();
        }
    }

    public interface OnUploadCompleteListener {
        void onUploadCompleted();
    }
}
