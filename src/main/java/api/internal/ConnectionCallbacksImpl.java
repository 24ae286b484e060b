/*
 * Models the disconnected state of a ClientManager: enqueuing a request throws, isConnected
 * reports false, and connection callbacks are ignored. clearClients disconnects every client in
 * the manager's clients map and empties the client's scope set. resumeConnecting replaces the
 * manager's state with a ClientImpl under the manager's lock, then wakes waiting threads.
 */
package api.internal;

import android.os.Bundle;

import java.util.Collections;
import java.util.Iterator;

import api.Api;
import api.ApiResult;
import common.ConnectionResult;

// State used while the client is not connected: requests are rejected and connecting installs a new ClientImpl.
public final class ConnectionCallbacksImpl implements ConnectionCallbacks {
   /**
    * Owning manager; its clients, apiClient, lock, condition and construction inputs are read and
    * its state field is replaced.
    */
   public final ClientManager manager;

   public ConnectionCallbacksImpl(ClientManager manager) {
      this.manager = manager;
   }

   @Override
   public final <A extends Api.BaseClient, T extends com.google.android.gms.common.api.internal.a_2<? extends ApiResult, A>> T enqueueRequest(T request) {
      // Any request made in this state fails immediately rather than being queued.
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
   }

   @Override
   public final void onConnectionSuspended(int cause) {
   }

   @Override
   public final void onRequestStatus(ConnectionResult result, Api<?> api, boolean required) {
   }

   @Override
   public final boolean isConnected() {
      return false;
   }

   @Override
   public final void clearClients() {
      // Every value in clients is cast to Api.ApiKey and disconnected, so a value of another type
      // would throw ClassCastException.
      Iterator clientIterator = this.manager.clients.values().iterator();

      while(clientIterator.hasNext()) {
         ((Api.ApiKey)clientIterator.next()).disconnect();
      }

      // An empty set is assigned afterwards, so no scopes remain attached after the clients are
      // dropped.
      this.manager.apiClient.scopes = Collections.emptySet();
   }

   @Override
   public final void resumeConnecting() {
      ClientManager clientManager = this.manager;
      // The state swap and the signal must happen under the same lock that waiters on condition
      // hold.
      clientManager.lock.lock();

      try {
         // The new state is built from the manager's own settings, flags, availability, builder,
         // lock and context, so it shares this lock.
         clientManager.state = new ClientImpl(clientManager, clientManager.settings, clientManager.apiFlags, clientManager.availability, clientManager.clientBuilder, clientManager.lock, clientManager.context);
         // clearClients is called on the new state, not this one, before waiters are released.
         clientManager.state.clearClients();
         // signalAll requires the lock to be held, which is why it sits inside the try.
         clientManager.condition.signalAll();
      } finally {
         // Unlocking in finally frees the lock even if constructing ClientImpl or its clearClients
         // throws.
         clientManager.lock.unlock();
      }

   }

   @Override
   public final void onConnectionHint(Bundle hint) {
   }
}
