// Stand-in for the Play services Tasks library's success listener holder.
package tasks;

public class SuccessCallback {
    public final Object lock = new Object();
    public SuccessListener listener;
}
