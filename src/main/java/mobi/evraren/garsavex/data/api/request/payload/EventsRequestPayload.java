/*
 * Request body holding a JSON "events" array, which the constructor always fills with exactly one
 * Event, with equality decided by event names alone.
 */
package mobi.evraren.garsavex.data.api.request.payload;

import com.google.gson.annotations.SerializedName;

import mobi.evraren.garsavex.analytics.Event;

public class EventsRequestPayload {
    @SerializedName("events")
    private Event[] events;

    public EventsRequestPayload(Event event) {
        this.events = new Event[1];
        events[0] = event;
    }

    /**
     * Two payloads are equal when their arrays have the same length and the names match pairwise
     * in order, and other Event fields are not compared. A non-payload argument returns false
     * through the caught ClassCastException. For example, two payloads wrapping different events
     * both named "start" are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            EventsRequestPayload pay = (EventsRequestPayload) obj;
            if (pay.events.length != events.length) return false;
            for (int i = 0; i < events.length; i++) {
                if (!events[i].getName().equals(pay.events[i].getName())) return false;
            }
        } catch (ClassCastException e) {
            return false;
        }
        return true;
    }
}
