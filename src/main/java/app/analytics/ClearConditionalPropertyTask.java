/*
 * Runnable that clears a conditional user property by storing a record whose attribute has no
 * value. It must run off the main thread of an initialized service, and the property and its name
 * are checked first. When analytics collection is off it only logs a warning; otherwise it builds
 * the expiry event from the property's fields and adds the record to the conditional store.
 */
package app.analytics;

import com.google.android.gms.measurement.AppMeasurement;
import common.CommonUtils;

public final class ClearConditionalPropertyTask implements Runnable {
    public final AnalyticsService service;
    public final AppMeasurement.ConditionalUserProperty property;

    public ClearConditionalPropertyTask(final AnalyticsService measurementAnalyticsService, final AppMeasurement.ConditionalUserProperty conditionalUserProperty) {
        service = measurementAnalyticsService;
        property = conditionalUserProperty;
    }

    @Override
    public void run() {
        service.checkInitialized();
        service.checkNotMainThread();
        CommonUtils.checkNotNull(property);
        CommonUtils.checkNotEmpty(property.mName);

        if (!((ContextProvider) service.contextProvider).isEnabled()) {
            service.logger().warning.logMessage("Conditional property not cleared since Firebase Analytics is disabled");
        } else {
            // A null origin, zero timestamp and null value give an attribute that carries only the
            // property name.
            UserAttribute userAttribute = new UserAttribute(property.mName, null, 0, null);

            EventData expiredEvent;

            try {
                expiredEvent = service.eventBuilder().buildEvent(property.mExpiredEventName,
                        property.mExpiredEventParams, property.mOrigin, property.mCreationTimestamp);
            } catch (IllegalArgumentException e) {
                // An invalid expiry event definition ends the task quietly and stores nothing.
                return;
            }

            // The trigger-related event slots are null here; only the expiry event and the
            // property's own active flag are passed.
            service.conditionalStore().add(new ConditionalUserPropertyRecord(property.mAppId, property.mOrigin, userAttribute,
                    property.mCreationTimestamp, property.mActive, property.mTriggerEventName, null,
                    property.mTriggerTimeout, null, property.mTimeToLive, expiredEvent));
        }
    }
}
