/*
 * A DialogListener that also receives connection failures together with the failing Api and a
 * flag, as CallbackForwarder passes them.
 */
package api.internal;

import api.Api;
import api.DialogHelper;
import common.ConnectionResult;

public interface ConnectionFailedListener extends DialogHelper.DialogListener {
    void onConnectionFailed(ConnectionResult result, Api<?> api, boolean fromConnect);
}
