/*
 * Uploads analytics events in the background. Callers build an intent with
 * createUploadEventsStartIntent, which holds the events as a JSON array. onStartCommand parses
 * that array and passes the events to an EventUploader, which onCreate builds with a 10-second
 * buffering period and a limit of 25 buffered requests. When the uploader reports completion, the
 * service stops using the latest start id.
 */
package de.talnetec.inappsdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Service responsible for communication with Talnetec backend servers, i.e. for uploading events.
 */
public class TalnetecCommunicationService extends Service implements EventUploader.OnUploadCompleteListener {

    /**
     * Unlike PaymentInstrumentService, this is updated on every start, including starts without
     * events.
     */
    private int mLastStartedId = -1;

    private static final int EVENT_BUFFERING_PERIOD_SEC = 10;
    private static final int MAX_BUFFERED_REQUESTS = 25;
    private static final String EXTRA_KEY_SERIALIZED_EVENTS = "serializedEvents";
    private static final Gson GSON = new Gson();
    private EventUploader eventUploader;

    static Intent createUploadEventStartIntent(Context context, Event eventToUpload) {
        // A single event is wrapped in a one-element list, so both factory methods produce the
        // same JSON array form.
        return createUploadEventsStartIntent(context, Arrays.asList(eventToUpload));
    }

    static Intent createUploadEventsStartIntent(Context context, Collection<Event> eventsToUpload) {
        if (context == null) {
            throw new NullPointerException("context=null");
        }
        // The TypeToken keeps the generic element type so that each event's fields are written. A
        // Collection written here is read back as a List, since both are a JSON array.
        String serializedEvents = GSON.toJson(eventsToUpload, new TypeToken<Collection<Event>>() {}.getType());
        Intent intent = new Intent(context, TalnetecCommunicationService.class);
        intent.putExtra(EXTRA_KEY_SERIALIZED_EVENTS, serializedEvents);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        eventUploader = new EventUploader(RestAdapters.eventLoggingRestAdapter(), EVENT_BUFFERING_PERIOD_SEC, MAX_BUFFERED_REQUESTS);
        eventUploader.setCompleteListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final List<Event> events;
        if (intent != null && intent.hasExtra(EXTRA_KEY_SERIALIZED_EVENTS)) {
            final String serializedEvents = intent.getStringExtra(EXTRA_KEY_SERIALIZED_EVENTS);
            events = GSON.fromJson(serializedEvents, new TypeToken<List<Event>>() {}.getType());
        } else {
            // A null intent or one without events still reaches the uploader, as an empty list.
            events = new ArrayList<>();
        }
        mLastStartedId = startId;
        eventUploader.setCompleteListener(this);
        eventUploader.addEventsToUpload(events);
        // If the process is killed, the intent is delivered again and its events are queued a
        // second time.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onUploadCompleted() {
        stopSelf(mLastStartedId);
        // The listener is detached after stopping, so a later completion does not call stopSelf
        // again; the next start attaches it anew.
        eventUploader.setCompleteListener(null);
    }
}
