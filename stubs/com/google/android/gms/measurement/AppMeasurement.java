// Stand-in for the analytics (measurement) library's AppMeasurement and its ConditionalUserProperty.
package com.google.android.gms.measurement;

import android.os.Bundle;

public class AppMeasurement {
    public static class ConditionalUserProperty {
        public String mAppId;
        public String mOrigin;
        public String mName;
        public Object mValue;
        public long mCreationTimestamp;
        public boolean mActive;
        public String mTriggerEventName;
        public long mTriggerTimeout;
        public String mTimedOutEventName;
        public Bundle mTimedOutEventParams;
        public String mTriggeredEventName;
        public Bundle mTriggeredEventParams;
        public long mTriggeredTimestamp;
        public long mTimeToLive;
        public String mExpiredEventName;
        public Bundle mExpiredEventParams;
    }
}
