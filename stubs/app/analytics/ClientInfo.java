// Stand-in for the analytics (measurement) library's app identity component.
package app.analytics;

public class ClientInfo {
    public String appId;
    public String gmpAppId;
    public String packageName;
    public ClientInfo(ContextProvider provider) {}
    public void initialize() {}
    public void start() {}
    public void load() {}
    public void checkInitialized() {}
}
