/*
 * Runnable that stores a new conditional user property record. It must run off the main thread of
 * an initialized service, and the name and origin must be non-empty and the value non-null before
 * any work is done. When analytics collection is off it only logs a warning; otherwise it builds
 * the triggered, timed-out and expired events and adds the record to the conditional store.
 */
package app.analytics;

import com.google.android.gms.measurement.AppMeasurement;
import common.CommonUtils;

public final class SetConditionalPropertyTask implements Runnable {

    public final AnalyticsService service;
    public final AppMeasurement.ConditionalUserProperty property;

    public SetConditionalPropertyTask(final AnalyticsService measurementAnalyticsService, final AppMeasurement.ConditionalUserProperty conditionalUserProperty) {
        service = measurementAnalyticsService;
        property = conditionalUserProperty;
    }

    @Override
    public void run() {
        service.checkInitialized();
        service.checkNotMainThread();
        CommonUtils.checkNotNull(property);
        CommonUtils.checkNotEmpty(property.mName);
        CommonUtils.checkNotEmpty(property.mOrigin);
        CommonUtils.checkNotNull(property.mValue);

        if (!((ContextProvider) service.contextProvider).isEnabled()) {
            service.logger().warning.logMessage("Conditional property not sent since Firebase Analytics is disabled");
        } else {
            // The attribute takes the triggered timestamp as its time, along with the property's
            // value.
            UserAttribute userAttribute = new UserAttribute(property.mName, property.mOrigin, property.mTriggeredTimestamp, property.mValue);

            EventData triggeredEvent;
            EventData timedOutEvent;
            EventData expiredEvent;

            // All three events get timestamp 0 rather than the creation timestamp; if any one is
            // invalid, the task returns and nothing is stored.
            try {
                triggeredEvent = service.eventBuilder().buildEvent(property.mTriggeredEventName,
                        property.mTriggeredEventParams, property.mOrigin, 0);
                timedOutEvent = service.eventBuilder().buildEvent(property.mTimedOutEventName,
                        property.mTimedOutEventParams, property.mOrigin, 0);
                expiredEvent = service.eventBuilder().buildEvent(property.mExpiredEventName,
                        property.mExpiredEventParams, property.mOrigin, 0);
            } catch (IllegalArgumentException e) {
                return;
            }

            // The active flag is always false here, so a newly set property starts inactive.
            service.conditionalStore().add(new ConditionalUserPropertyRecord(property.mAppId, property.mOrigin, userAttribute,
                    property.mCreationTimestamp, false, property.mTriggerEventName, timedOutEvent, property.mTriggerTimeout,
                    triggeredEvent, property.mTimeToLive, expiredEvent));
        }
    }
}
