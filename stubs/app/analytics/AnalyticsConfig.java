// Stand-in for the analytics (measurement) library's config.
package app.analytics;

import internal.Setting;

public class AnalyticsConfig {
    public Object source;
    public String getDebugApp() { return null; }
    public boolean isAllowed(String packageName) { return false; }
    public boolean isEnabled(String appId, Setting setting) { return false; }
    public boolean hasDeferredSetting() { return false; }
    public boolean hasCollectionSetting() { return false; }
}
