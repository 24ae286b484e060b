// Stand-in for the analytics (measurement) library's measurement service client (another renaming).
package app.analytics;

public class MeasurementServiceClient {
    public void checkOnWorkerThread() {}
    public void checkInitialized() {}
    public AppMetadata getAppMetadata(boolean flag) { return null; }
    public DatabaseHelper getDatabaseHelper() { return null; }
    public void runOnService(Runnable task) {}
}
