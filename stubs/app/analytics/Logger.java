// Stand-in for the analytics (measurement) library's logger.
package app.analytics;

public class Logger {
    public final LogHelper error = new LogHelper(this, 6, false, false);
    public final LogHelper warning = new LogHelper(this, 5, false, false);
    public final LogHelper info = new LogHelper(this, 4, false, false);
    public final LogHelper debug = new LogHelper(this, 3, false, false);
    public final LogHelper verbose = new LogHelper(this, 2, false, false);
    public static Object formatAppId(String appId) { return appId; }
    public static Object wrapAppId(String appId) { return appId; }
    public void log(int level, boolean throttled, boolean sampled, String message, Object arg1, Object arg2, Object arg3) {}
}
