// Stand-in for the analytics (measurement) library's main-thread check.
package app.analytics;

public class ThreadChecker {
    public static boolean isMainThread() { return false; }
}
