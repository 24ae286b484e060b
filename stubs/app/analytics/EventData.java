// Stand-in for the analytics (measurement) library's event parcel.
package app.analytics;

import app.common.EventFilter;

public class EventData implements EventFilter {
    public final String name;
    public EventData(String name, EventParams params, String origin, long timestamp) {
        this.name = name;
    }
}
