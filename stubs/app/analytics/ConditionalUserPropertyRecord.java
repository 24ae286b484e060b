// Stand-in for the analytics (measurement) library's conditional user property parcel.
package app.analytics;

import app.common.EventFilter;

public class ConditionalUserPropertyRecord implements EventFilter {
    public final String appId;
    public ConditionalUserPropertyRecord(String appId, String origin, UserAttribute property, long creationTimestamp, boolean active, String triggerEventName, EventData timedOutEvent, long triggerTimeout, EventData triggeredEvent, long timeToLive, EventData expiredEvent) {
        this.appId = appId;
    }
}
