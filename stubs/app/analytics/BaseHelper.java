// Stand-in for the analytics (measurement) library's component base (another renaming).
package app.analytics;

import android.content.Context;

public class BaseHelper {
    public BaseHelper(AppController controller) {}
    public void start() {}
    public void checkInitialized() {}
    public Context getContext() { return null; }
    public boolean isSupported() { return false; }
}
