// Stand-in for the analytics (measurement) library's screen/event recorder (not the app's BsoDao).
package app.analytics;

import android.os.Bundle;

public class BsoDao {
    public String packageName;
    public Organization pendingScreen;
    public static void updateScreen(BsoDao dao, Organization screen) {}
    public static void logEvent(String packageName, Bundle params, boolean force) {}
    public void load() {}
    public void checkNotMainThread() {}
    public AnalyticsDatabase getAnalyticsDatabase() { return null; }
}
