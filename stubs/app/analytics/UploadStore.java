// Stand-in for the analytics (measurement) library's upload store component.
package app.analytics;

public class UploadStore {
    public UploadStore(ContextProvider provider) {}
    public void start() {}
}
