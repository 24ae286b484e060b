// Stand-in for the Play services Tasks library's failure listener holder.
package tasks;

public class FailureCallback {
    public final Object lock = new Object();
    public FailureListener listener;
}
