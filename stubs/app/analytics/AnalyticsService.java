// Stand-in for the analytics (measurement) library's front-end analytics service.
package app.analytics;

import android.os.Bundle;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import support.AppUtils;

public class AnalyticsService {
    public Object provider;
    public Object contextProvider;
    public boolean disabled;
    public final AtomicReference<String> lastValue = new AtomicReference<>();
    public final AtomicReference<String> appInstanceId = new AtomicReference<>();
    public void checkInitialized() {}
    public void checkNotMainThread() {}
    public void checkOnWorkerThread() {}
    public void initializeCollection() {}
    public void logEvent(String origin, String name, Bundle params) {}
    public Logger logger() { return null; }
    public Logger getLog() { return null; }
    public AppUtils eventBuilder() { return null; }
    public List<ConditionalUserPropertyRecord> conditionalStore() { return null; }
    public ConfigStore getConfig() { return null; }
    public AnalyticsDatabase getDatabase() { return null; }
    public AppPreferences getPreferences() { return null; }
    public EngagementTracker getEngagementTracker() { return null; }
    public AppIdentity getAppIdentity() { return null; }
    public MeasurementServiceClient getServiceClient() { return null; }
}
