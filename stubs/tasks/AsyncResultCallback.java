// Stand-in for the Play services Tasks library's TaskCompletionSource.
package tasks;

public class AsyncResultCallback {
    public TaskImpl target;
    public void setResult(Object result) {}
}
