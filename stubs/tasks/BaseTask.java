// Stand-in for the Play services Tasks library's Task.
package tasks;

public class BaseTask {
    public <X extends Throwable> Object getResult(Class<X> exceptionType) throws X { return null; }
}
