// Stand-in for the analytics (measurement) library's app identity.
package app.analytics;

public class AppIdentity {
    public String appId;
    public void checkInitialized() {}
}
