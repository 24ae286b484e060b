/*
 * Wraps a failure report as a Runnable. Running it hands the stored ConnectionResult to the
 * callback's handleFailure, so the report can be handed off and run later.
 */
package api.internal;

import common.ConnectionResult;

public final class CallbackNotifier implements Runnable {
    public final ApiManager.ResultCallback notifier;
    public final ConnectionResult result;

    public CallbackNotifier(ApiManager.ResultCallback notifier, ConnectionResult result) {
        this.notifier = notifier;
        this.result = result;
    }

    @Override
    public final void run() {
        notifier.handleFailure(result);
    }
}
