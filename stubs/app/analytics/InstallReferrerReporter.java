// Stand-in for the analytics (measurement) library's install referrer reporter.
package app.analytics;

public class InstallReferrerReporter {
    public final ContextProvider provider;
    public InstallReferrerConnection connection;
    public InstallReferrerReporter(ContextProvider provider) {
        this.provider = provider;
    }
    public boolean isAvailable() { return false; }
}
