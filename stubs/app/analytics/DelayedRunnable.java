// Stand-in for the analytics (measurement) library's delayed runnable.
package app.analytics;

public abstract class DelayedRunnable {
    public long scheduledTime;
    public DelayedRunnable(ContextProvider provider) {}
    public void execute() {}
    public abstract void runTask();
}
