// Stand-in for the analytics (measurement) library's service implementation that owns the controller.
package app.analytics;

public class AppContext {
    public AppController controller;
}
