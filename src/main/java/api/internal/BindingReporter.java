/*
 * Feeds the result of binding one API's service back into a connecting ClientImpl. Under the
 * client's lock, a failed result is recorded together with the API and its optional flag, and the
 * client proceeds once isReadyToProceed is true. The client is held weakly, so a report that
 * arrives after it has been collected does nothing.
 */
package api.internal;

import android.os.Looper;

import java.lang.ref.WeakReference;

import common.ConnectionResult;
import api.Api;
import client.ClientApi;
import util.Preconditions;

/**
 * Reporting callbacks sent from service to the GoogleApiClient in order to update when
 * connections are established or fail.
 */
public final class BindingReporter implements ClientApi.ServiceBindingListener {
  public final WeakReference<ClientImpl> clientRef;
  public final Api<?> api;
  public final boolean optional;

  public BindingReporter(ClientImpl client, Api<?> api, boolean optional) {
    this.clientRef = new WeakReference<>(client);
    this.api = api;
    this.optional = optional;
  }

  @Override
  public final void onReportServiceBinding(ConnectionResult result) {
    ClientImpl client = this.clientRef.get();
    if (client == null) {
      return;
    }

    Preconditions.checkState("onReportServiceBinding must be called on the GoogleApiClient handler thread",
      Looper.myLooper() == client.state.apiClient.looper);
    client.lock.lock();
    try {
      // Reports that arrive after the client has left step 0 are dropped without recording
      // anything.
      if (!client.isInStep(0)) {
        return;
      }
      if (!result.isSuccess()) {
        client.recordConnectionResult(result, this.api, this.optional);
      }
      if (client.isReadyToProceed()) {
        client.proceed();
      }
    } finally {
      client.lock.unlock();
    }
  }
}
