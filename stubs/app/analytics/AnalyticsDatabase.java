// Stand-in for the analytics (measurement) library's measurement service client.
package app.analytics;

import android.content.Context;
import app.common.EventFilter;

public class AnalyticsDatabase {
    public IAppMeasurementService service;
    public IAppMeasurementService remoteService;
    public MeasurementServiceConnection connection;
    public AnalyticsDatabase(ContextProvider provider) {}
    public void initialize() {}
    public void load() {}
    public void reconnect() {}
    public void assertOnWorker() {}
    public void checkInitialized() {}
    public void checkNotMainThread() {}
    public Context getContext() { return null; }
    public Logger getLogger() { return null; }
    public Logger logger() { return null; }
    public AnalyticsService getSession() { return null; }
    public AppPreferences getPreferences() { return null; }
    public AppMetadata2 getAppMetadata(boolean flag) { return null; }
    public AppMetadata2 queryMetadata(boolean flag) { return null; }
    public void enqueue(Runnable task) {}
    public void runTask(Runnable task) {}
    public void sendToService(IAppMeasurementService service, EventFilter data, AppMetadata2 metadata) {}
    public void onServiceCallFinished() {}
    public void afterServiceCall() {}
}
