/*
 * Relays connection callbacks for one Api to a ConnectionFailedListener that is assigned after
 * construction. Each of the three callbacks first checks through Preconditions that the listener
 * has been set, so the listener must be assigned before the client connects. Connection errors are
 * passed on together with the Api and the autoResolve flag given at construction. Suspension and
 * success are forwarded with their arguments unchanged.
 */
package api.internal;

import android.os.Bundle;

import api.Api;
import api.DialogHelper;
import common.ConnectionResult;
import util.Preconditions;

public final class CallbackForwarder implements DialogHelper.DialogListener, DialogHelper.DialogCallback {
    public final Api<?> api;
    public final boolean autoResolve;
    public ConnectionFailedListener listener;

    @Override
    public final void onConnectionSuspended(int cause) {
        Preconditions.checkNotNull(listener, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
        listener.onConnectionSuspended(cause);
    }

    @Override
    public final void onConnectionError(ConnectionResult result) {
        Preconditions.checkNotNull(listener, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
       listener.onConnectionFailed(result, api, autoResolve);
    }

    @Override
    public final void onConnected(Bundle bundle) {
        Preconditions.checkNotNull(listener, "Callbacks must be attached to a ClientConnectionHelper instance before connecting the client.");
        listener.onConnected(bundle);
    }

    public CallbackForwarder(Api<?> api, boolean autoResolve) {
        this.api = api;
        this.autoResolve = autoResolve;
    }
}
