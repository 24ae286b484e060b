// Stand-in for the analytics (measurement) library's upload timer component.
package app.analytics;

public class UploadTimer {
    public UploadTimer(ContextProvider provider) {}
    public void start() {}
}
