// Stand-in for the Play services Tasks library's completion listener holder (another renaming).
package tasks;

public class CompleteListener {
    public final Object lock = new Object();
    public Object callback;
}
