// Stand-in for the analytics (measurement) library's service call task.
package app.analytics;

public class DatabaseTask implements Runnable {
    public DatabaseTask(MeasurementServiceClient client, AppMetadata metadata, int type) {}
    @Override
    public void run() {}
}
