// Stand-in for the analytics (measurement) library's upload tracker component.
package app.analytics;

public class UploadTracker {
    public UploadTracker(ContextProvider provider) {}
}
