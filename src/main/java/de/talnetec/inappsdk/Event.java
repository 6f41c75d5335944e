/*
 * Immutable holder with no accessors, so its values are read only through reflection-based
 * serialization of the whole object.
 */
package de.talnetec.inappsdk;

import java.util.Map;

/**
 * One logged event: its name, the user token it concerns (or null), its data and the time it was
 * made, in milliseconds since the epoch. Gson writes its fields as they are named here.
 */
class Event {

    private final String name;
    private final String userToken;
    private final Map<String, String> data;
    private final long timestamp;

    Event(String name, String userToken, Map<String, String> data, long timestamp) {
        this.name = name;
        this.userToken = userToken;
        // The map is kept as the same reference the caller passed, so later changes to that map
        // show in the event.
        this.data = data;
        this.timestamp = timestamp;
    }
}
