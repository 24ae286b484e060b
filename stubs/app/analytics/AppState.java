// Stand-in for the analytics (measurement) library's app state component.
package app.analytics;

public class AppState {
    public AppState(ContextProvider provider) {}
    public void initialize() {}
}
