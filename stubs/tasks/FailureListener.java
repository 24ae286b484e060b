// Stand-in for the Play services Tasks library's OnFailureListener.
package tasks;

public interface FailureListener {
}
