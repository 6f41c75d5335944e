/*
 * Adds the current wall-clock time to each event and passes it to EventLogger; the two-argument
 * form leaves the user token null.
 */
package de.talnetec.inappsdk;

import java.util.Map;

/**
 * Logs the events of the integrator's API calls, each stamped with the time it is logged.
 */
class EventIntegratorLogger {

    private final EventLogger eventLogger;

    EventIntegratorLogger(EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    void log(String name, Map<String, String> data) {
        log(name, null, data);
    }

    void log(String name, String userToken, Map<String, String> data) {
        eventLogger.log(new Event(name, userToken, data, System.currentTimeMillis()));
    }
}
