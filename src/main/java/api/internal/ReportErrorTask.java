/*
 * Posted by ClientConnectTask for an API whose availability check fails, it delivers a
 * ConnectionResult with code 16 to that API's binding listener, which records the failure.
 */
package api.internal;

import javax.annotation.concurrent.GuardedBy;

import common.ConnectionResult;
import client.ClientApi;

/**
 * Reports a failed service binding (error code 16) to the binding callback.
 */
public final class ReportErrorTask extends ClientTask {
  public final ClientApi.ServiceBindingListener callback;

  public ReportErrorTask(ClientImpl client, ClientApi.ServiceBindingListener callback) {
    super(client);
    this.callback = callback;
  }

  @Override
  @GuardedBy("mLock")
  public final void execute() {
    callback.onReportServiceBinding(new ConnectionResult(16, null));
  }
}
