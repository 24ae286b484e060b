/*
 * BaseTask whose execute reports a suspension with cause 1 to its RequestDispatcher.
 * RequestDispatcher.enqueue posts one after a DeadObjectException.
 */
package api.internal;

public final class SuspendedCallbackTask extends BaseTask {
    public final RequestDispatcher dispatcher;

    public SuspendedCallbackTask(RequestDispatcher dispatcher, ConnectionCallbacks callbacks) {
        super(callbacks);
        this.dispatcher = dispatcher;
    }

    @Override
    public final void execute() {
        dispatcher.onSuspended(1);
    }
}
