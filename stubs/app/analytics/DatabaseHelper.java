// Stand-in for the analytics (measurement) library's local store.
package app.analytics;

import android.database.sqlite.SQLiteDatabase;
import java.util.List;

public class DatabaseHelper {
    public DatabaseHelper(ContextProvider provider) {}
    public void initialize() {}
    public void checkOnWorkerThread() {}
    public SQLiteDatabase getDatabase() { return null; }
    public Logger getLog() { return null; }
    public AppMetadata getApp(String appId) { return null; }
    public List<UserAttribute> loadUserProperties(String appId, String origin, String name) { return null; }
    public List<ConditionalUserPropertyRecord> loadConditionalProperties(String appId, String origin, String name) { return null; }
}
