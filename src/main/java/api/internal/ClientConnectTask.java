/*
 * Checks whether each pending API is available, then starts each binding, with that API's
 * BindingReporter carrying the outcome back to the client. If any API is mandatory, every
 * mandatory API must be available; if none is, one available optional API is enough. A failed
 * check posts a ConnectionResultTask2 that fails the client. Otherwise sign-in connects if
 * enabled, and each API either connects or gets a posted ReportErrorTask.
 */
package api.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.ConnectionResult;
import api.Api;
import client.ApiAvailabilityChecker;
import client.ClientApi;

/**
 * Task to connect clients. Makes availability checks and posts results from connection
 * attempts.
 */
public final class ClientConnectTask extends BaseTask {
  public final ClientImpl client;
  public final Map<Api.ApiKey, BindingReporter> pendingCalls;

  public ClientConnectTask(ClientImpl client, HashMap<Api.ApiKey, BindingReporter> pendingCalls) {
    super(client);
    this.client = client;
    this.pendingCalls = pendingCalls;
  }

  @Override
  public final void execute() {
    ApiAvailabilityChecker checker = new ApiAvailabilityChecker(client.availability);
    List<Api.ApiKey> mandatoryCalls = new ArrayList<Api.ApiKey>();
    List<Api.ApiKey> optionalCalls = new ArrayList<Api.ApiKey>();
    for (Api.ApiKey key : pendingCalls.keySet()) {
      key.requiresGooglePlayServices();
      if (pendingCalls.get(key).optional) {
        optionalCalls.add(key);
      } else {
        mandatoryCalls.add(key);
      }
    }

    // The value -1 survives only when pendingCalls is empty, and then the client fails with code
    // -1. For example, optional keys with codes 2 then 0 stop at 0 and the task proceeds.
    int result = -1;
    if (mandatoryCalls.isEmpty()) {
      for (Api.ApiKey optionalCall : optionalCalls) {
        result = checker.getAvailability(client.context, optionalCall);
        if (result == 0) {
          break;
        }
      }
    } else {
      for (Api.ApiKey mandatoryCall : mandatoryCalls) {
        result = checker.getAvailability(client.context, mandatoryCall);
        if (result != 0) {
          break;
        }
      }
    }

    if (result != 0) {
      ConnectionResult connectionResult = new ConnectionResult(result, null);
      client.state.post(new ConnectionResultTask2(this, client, connectionResult));
      return;
    }

    if (client.useSignIn) {
      client.signInClient.connect();
    }

    for (Api.ApiKey key : pendingCalls.keySet()) {
      ClientApi.ServiceBindingListener reporter = pendingCalls.get(key);
      key.requiresGooglePlayServices();
      // Availability is checked again for each key, so an unavailable optional API reports error
      // 16 instead of connecting.
      if (checker.getAvailability(client.context, key) == 0) {
        key.connect(reporter);
      } else {
        client.state.post(new ReportErrorTask(client, reporter));
      }
    }
  }
}
