// Stand-in for the analytics (measurement) library's engagement timer.
package app.analytics;

public class ReportingTimer {
    public ReportingTimer(EngagementTracker tracker, ContextProvider provider, int type) {}
    public void start(long delayMs) {}
    public void cancel() {}
}
