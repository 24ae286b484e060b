// Stand-in for the Play services client library's state-bound client task.
package api.internal;

public abstract class BaseTask {
    public BaseTask(ConnectionCallbacks state) {}
    public abstract void execute();
}
