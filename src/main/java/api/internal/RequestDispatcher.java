/*
 * Implements ConnectionCallbacks for a ClientManager. begin, start, onClientFailed and
 * onConnectionEstablished do nothing. disconnect and onSuspended both reset the manager's
 * connection; onSuspended then passes the cause to the callback handler. enqueue puts each request
 * in the registry's call queue, then either runs it on its client or gives it a Status.
 */
package api.internal;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import api.Api;
import api.Result;
import base.ClientWrapper;
import common.ConnectionResult;
import util.Preconditions;

public final class RequestDispatcher implements ConnectionCallbacks {
    public final ClientManager controller;

    public RequestDispatcher(ClientManager controller) {
        this.controller = controller;
    }

    @Override
    public final void begin() {}

    @Override
    public final boolean disconnect() {
        ClientRegistry registry = controller.registry;
        // Waits until no other thread holds the registry lock.
        registry.lock.lock();
        registry.lock.unlock();
        // The reset happens after the lock wait, and the method always reports success.
        controller.resetConnection();
        return true;
    }

    @Override
    public final void onSuspended(int cause) {
        ClientManager manager = controller;
        manager.resetConnection();
        manager.callbackHandler.dispatchSuspended(cause);
    }

    @Override
    public final void onClientFailed(ConnectionResult connectionResult, Api<?> api, boolean autoResolve) {
    }

    @Override
    public final void start() {
    }

    @Override
    public final void onConnectionEstablished(Bundle bundle) {

    }

    @Override
    public final <A extends Api.AnyClient, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T enqueue(T t) {
        try {
            // The request is added to the pending queue and given the queue's listener before its
            // client is looked up, so it stays queued even if the lookup or the call below fails.
            CallQueue queue = controller.registry.callQueue;
            queue.pending.add(t);
            t.f.set(queue.listener);
            ClientRegistry registry = controller.registry;
            Api.ClientKey key = t.m;
            Api.ApiKey client = registry.clients.get(key);
            // The check fails when the registry holds no client for the request's key.
            Preconditions.checkNotNull(client, "Appropriate Api was not requested.");
            // The request runs if its client is ready or if the manager has no recorded failure
            // for that key. A client that is recorded as failed and not ready instead gets a
            // Status with code 17.
            if (client.isReady() || !controller.failedClients.containsKey(t.m)) {
                if (client instanceof ClientWrapper) {
                    ClientWrapper wrapper = (ClientWrapper) client;
                    client = wrapper.getClient();
                }
                if (client instanceof ClientWrapper) {
                    ((ClientWrapper) client).getClass();
                    client = null;
                }
                try {
                    t.j(client);
                } catch (DeadObjectException e) {

                    // A DeadObjectException gets a Status with code 8 and is rethrown so the outer
                    // catch posts a SuspendedCallbackTask. Other RemoteExceptions get the same
                    // Status, and the request is simply returned.
                    t.k(new Status(1, 8, null, e.getLocalizedMessage()));
                    throw e;
                } catch (RemoteException e) {
                    t.k(new Status(1, 8, null, e.getLocalizedMessage()));
                }
            } else {
                t.k(new Status(null, 17));
            }
        } catch (DeadObjectException e) {
            // Handed to the manager's post, so onSuspended(1) runs from the task rather than
            // inside this call.
            controller.post(new SuspendedCallbackTask(this, this));
        }
        return t;
    }
}
