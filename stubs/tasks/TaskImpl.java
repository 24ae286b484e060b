// Stand-in for the Play services Tasks library's Task implementation.
package tasks;

public class TaskImpl extends BaseTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception exception;
    public final ListenerQueue listenerQueue = new ListenerQueue();
    public void setResult(Object result) {}
    public void setException(Exception e) {}
    public static class ListenerQueue {
        public void flush(BaseTask task) {}
    }
}
