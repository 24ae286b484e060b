// Stand-in for the Play services Tasks library's completion listener holder.
package tasks;

public class CompletionCallback {
    public final Object lock = new Object();
    public Listener listener;
    public interface Listener {
        void onComplete(BaseTask task);
    }
}
