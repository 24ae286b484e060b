/*
 * Runs on the client's task queue in one of two modes, fixed by the constructor through kind. Kind
 * 0 carries a failed availability result from ClientConnectTask and fails that task's client. Kind
 * 1 handles a sign-in response while the client is still in step 0. A sign-in success whose
 * account resolution also succeeds stores the account accessor and flags, then proceeds. Other
 * outcomes fail the client, except an optional sign-in with no resolution, which is reset and
 * skipped.
 */
package api.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import common.ConnectionResult;
import client.IAccountAccessor;
import client.ResolveAccountResponse;
import signin.SignInResponse;

/**
 * Client task that either reports a failed connection check or handles a sign-in response.
 */
public final class ConnectionResultTask2 extends ClientTask {
  public final Object payload;
  public final Object owner;
  public final int kind;

  /**
   * In kind 0, payload holds the task and owner holds the result, the reverse of the layout in
   * kind 1.
   */
  public ConnectionResultTask2(ClientConnectTask task, ClientImpl client, ConnectionResult result) {
    super(client);
    this.kind = 0;
    this.payload = task;
    this.owner = result;
  }

  public ConnectionResultTask2(ClientImpl client, ClientImpl owner, SignInResponse payload) {
    super(client);
    this.kind = 1;
    this.owner = owner;
    this.payload = payload;
  }

  @Override
  public final void execute() {
    switch (kind) {
      case 0:
        ((ClientConnectTask) payload).client.fail((ConnectionResult) owner);
        return;
      default:
        ClientImpl client = (ClientImpl) owner;
        SignInResponse signInResponse = (SignInResponse) payload;
        if (!client.isInStep(0)) {
          return;
        }

        ConnectionResult result = signInResponse.connectionResult;
        if (result.isSuccess()) {
          ResolveAccountResponse resolveAccountResponse = signInResponse.resolveAccountResponse;
          result = resolveAccountResponse.connectionResult;
          if (result.isSuccess()) {
            client.accountResolved = true;
            IBinder signInTokenBinder = resolveAccountResponse.accountAccessor;
            int aidlCallResult = IAccountAccessor.AccountAccessorStub.stubId;
            IAccountAccessor accountAccessor = null;
            // With no binder the accessor stays null. A binder whose local interface is an
            // IAccountAccessor is used directly, and any other binder is wrapped in a proxy.
            if (signInTokenBinder != null) {
              IInterface iInterface = signInTokenBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
              accountAccessor = iInterface instanceof IAccountAccessor ? (IAccountAccessor) iInterface : new IAccountAccessor.AccountAccessorStub.AccountAccessorProxy(signInTokenBinder);
            }
            client.accountAccessor = accountAccessor;
            client.saveDefaultAccount = resolveAccountResponse.saveDefaultAccount;
            client.fromCrossClientAuth = resolveAccountResponse.fromCrossClientAuth;
            client.proceed();
            return;
          }

          String valueOf = String.valueOf(result);
          StringBuilder sb = new StringBuilder(valueOf.length() + 48);
          sb.append("Sign-in succeeded with resolve account failure: ");
          sb.append(valueOf);
          // This case falls through to client.fail with the account-resolution result, not the
          // sign-in result.
          Log.wtf("GoogleApiClientConnecting", sb.toString(), new Exception());
        } else if (client.signInOptional && !result.hasResolution()) {
          client.resetSignIn();
          client.proceed();
          return;
        }

        client.fail(result);
    }


  }


}
