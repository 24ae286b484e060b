/*
 * Applies a ConnectionResult to its ResultHandler when run. On success it marks the account as
 * resolved and connects the service. When sign-in is needed it uses the handler's account accessor
 * and scopes; otherwise it uses no account and an empty scope set. On failure, the result goes to
 * the ResultCallback that the owning manager holds under the handler's apiKey.
 */
package api.internal;

import java.util.Collections;

import base.AccountAccessor;
import common.ConnectionResult;

public final class ConnectionResultTask implements Runnable {
    public final ApiManager.ResultHandler owner;
    public final ConnectionResult result;

    public ConnectionResultTask(ApiManager.ResultHandler owner, ConnectionResult result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result.isSuccess()) {
            ApiManager.ResultHandler handler = owner;
            handler.accountResolved = true;
            if (handler.client.requiresSignIn()) {
                ApiManager.ResultHandler handler2 = owner;
                if (handler2.accountResolved) {
                    AccountAccessor resolved = handler2.accountAccessor;
                    // With sign-in required but no account accessor yet, nothing is connected at
                    // this point.
                    if (resolved != null) {
                        handler2.client.connectService(resolved, handler2.scopes);
                    }
                }
                return;
            }

            owner.client.connectService(null, Collections.emptySet());
            return;
        }

        // Failure path: the callback is looked up by apiKey in the outer manager's clientsByKey
        // map.
        ApiManager.ResultHandler handler = owner;

        ((ApiManager.ResultCallback) handler.this$0.clientsByKey.get(handler.apiKey)).handleFailure(result);
    }

}
