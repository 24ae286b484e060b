// Stand-in for the analytics (measurement) library's upload controller.
package app.analytics;

import java.util.List;

public class AppController {
    public List<Runnable> pendingTasks;
    public void prepare() {}
    public void prepareQueue() {}
    public void verifyThread() {}
    public void processQueue() {}
    public void ensureInitialized() {}
    public void process() {}
    public void upload() {}
    public Logger getLogger() { return null; }
    public DatabaseHelper getStore() { return null; }
    public Boolean checkAppVersion(AppMetadata metadata) { return null; }
    public AppMetadata2 getAppMetadata(String appId) { return null; }
    public void processEvent(EventData event, AppMetadata2 metadata) {}
    public void setConditionalProperty(ConditionalUserPropertyRecord record, AppMetadata2 metadata) {}
    public void clearConditionalProperty(ConditionalUserPropertyRecord record, AppMetadata2 metadata) {}
}
