/*
 * Sends a batch of events to the logging endpoint as one POST request through the shared
 * PapiRestAdapter, wrapping the list in an object whose single field is events.
 */
package de.talnetec.inappsdk;

import de.talnetec.papi.PapiHttpMethod;
import de.talnetec.papi.PapiRequestCandidate;
import de.talnetec.papi.PapiRestAdapter;

import java.util.List;

class EventLoggingRestAdapter {

    private static final String ENDPOINT_LOGGING = "/fapi/v1/logs";

    private PapiRestAdapter restAdapter;

    public EventLoggingRestAdapter(PapiRestAdapter restAdapter) {
        this.restAdapter = restAdapter;
    }

    public void sendEvents(List<Event> events) {
        EventUploadEntity body = new EventUploadEntity(events);
        PapiRequestCandidate requestCandidate = PapiRequestCandidate.createWithBody(ENDPOINT_LOGGING, PapiHttpMethod.POST, body);
        restAdapter.send(requestCandidate);
    }

    /**
     * Request body wrapper, so the list goes out under one events member instead of as a bare
     * array.
     */
    private static class EventUploadEntity {

        private List<Event> events;

        private EventUploadEntity(List<Event> events) {
            this.events = events;
        }
    }

}
