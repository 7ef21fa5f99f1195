package mobi.evraren.garsavex.analytics;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: a name, its properties and the time it was created. Gson sends it inside
 * EventsRequestPayload.
 */
public class Event {
    @SerializedName("name")
    private final String name;
    @SerializedName("properties")
    private final Map<String, String> properties = new LinkedHashMap<>();
    @SerializedName("timestamp")
    private final long timestamp = System.currentTimeMillis();

    Event(String name) {
        this.name = name;
    }

    Event with(String key, Object value) {
        properties.put(key, String.valueOf(value));
        return this;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Event{name='" + name + "', properties=" + properties + '}';
    }
}
