// Stand-in for the analytics (measurement) library's component base.
package app.analytics;

public class TrackerBase {
    public final Object provider;
    public TrackerBase(ContextProvider provider) {
        this.provider = provider;
    }
    public boolean isEnabled() { return false; }
    public void load() {}
    public void checkNotMainThread() {}
    public AppPreferences getState() { return null; }
    public Logger getLogger() { return null; }
    public BsoDao getBsoDao() { return null; }
    public AnalyticsService getEvents() { return null; }
}
