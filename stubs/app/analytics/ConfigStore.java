// Stand-in for the analytics (measurement) library's config reader.
package app.analytics;

import android.content.SharedPreferences;
import internal.Setting;

public class ConfigStore extends AnalyticsConfig {
    public SharedPreferences prefs;
    public ClientInfo getClientInfo() { return null; }
    public long readLongConfig(String appId, Setting setting) { return 0L; }
    public int readIntConfig(String appId, Setting setting) { return 0; }
    public boolean readBooleanConfig(String appId, Setting setting) { return false; }
}
