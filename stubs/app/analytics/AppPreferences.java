// Stand-in for the analytics (measurement) library's shared preferences.
package app.analytics;

import android.content.SharedPreferences;

public class AppPreferences {
    public SharedPreferences sharedPreferences;
    public StringPreference lastValue;
    public final Pref initialRun = new Pref();
    public final Pref firstOpen = new Pref();
    public final Pref referrerTimestamp = new Pref();
    public final Pref sessionTimeout = new Pref();
    public final Pref minimumSessionDuration = new Pref();
    public final Pref resetTime = new Pref();
    public final Pref lastActivity = new Pref();
    public final Pref totalEngagement = new Pref();
    public final Pref instanceIdPref = new Pref();
    public static class Pref {
        public long get() { return 0L; }
        public void set(long value) {}
        public void save(String value) {}
    }
    public void assertOnWorker() {}
    public SharedPreferences getSharedPreferences() { return sharedPreferences; }
    public Logger getLogger() { return null; }
    public void setMeasurementEnabled(boolean enabled) {}
    public void setDeferredAnalyticsCollection(boolean deferred) {}
    public void setDisabled(boolean disabled) {}
}
