/*
 * Starts TalnetecCommunicationService once per logged event, passing the event in the start intent
 * built by that service.
 */
package de.talnetec.inappsdk;

import android.content.Context;

/**
 * Hands each event to TalnetecCommunicationService, which uploads them in batches.
 */
class EventLogger {

    private final Context context;

    EventLogger(Context context) {
        this.context = context;
    }

    void log(Event event) {
        context.startService(TalnetecCommunicationService.createUploadEventStartIntent(context, event));
    }
}
