// Stand-in for the analytics (measurement) library's measurement upload service component.
package app.analytics;

public class MeasurementService {
    public MeasurementService(ContextProvider provider) {}
    public void start() {}
    public void prepareUpload() {}
    public Logger logger() { return null; }
}
