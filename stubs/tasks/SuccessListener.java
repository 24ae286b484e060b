// Stand-in for the Play services Tasks library's OnSuccessListener.
package tasks;

public interface SuccessListener {
}
