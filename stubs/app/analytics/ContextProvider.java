// Stand-in for the analytics (measurement) library's service context that owns its components.
package app.analytics;

import android.content.Context;
import support.AppUtils;

public class ContextProvider extends AppController {
    public Context context;
    public ContextProvider parent;
    public Clock clock;
    public long firstOpenTime;
    public AnalyticsConfig config;
    public Object configSource;
    public Thread worker;
    public BaseHelper settings;
    public AppState appState;
    public ClientInfo clientInfo;
    public DatabaseHelper databaseHelper;
    public AnalyticsDatabase analyticsDatabase;
    public InstallReferrerReporter installReferrerReporter;
    public UploadTimer uploadTimer;
    public UploadStore uploadStore;
    public MeasurementService measurementService;
    public UploadTracker uploadTracker;
    public int initializedCount;
    public int expectedCount;
    public int uploadComponentsStarted;
    public int uploadComponentsTotal;
    public boolean initialized;
    public boolean uploadInitialized;
    public interface Clock {
        long currentTimeMillis();
    }
    public static void requireInitialized(Object component) {}
    public void checkOnWorkerThread() {}
    public void checkThread() {}
    public boolean isEnabled() { return false; }
    public boolean isMeasurementEnabled() { return false; }
    public boolean canUpload() { return false; }
    public void finishStartup() {}
    public AppUtils getUtils() { return null; }
    public AppPreferences getPreferences() { return null; }
    public AppPreferences getPrefs() { return null; }
    public ClientInfo getClientInfo() { return null; }
    public AnalyticsService getAnalyticsService() { return null; }
    public AnalyticsService getEventLogger() { return null; }
    public AppController getProcessor() { return null; }
}
