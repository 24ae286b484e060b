package api.internal;

import android.os.Bundle;

import common.ConnectionResult;

/**
 * ConnectionCallbacksHandler implements this to forward each event of one of two clients to its
 * SignInManager.
 */
public interface ConnectionCallbacks2 {
  /**
   * Called when the connection has been established.
   *
   * @param connectionHint connection-specific information, may be null
   */
  void onConnected(Bundle connectionHint);

  /**
   * Called when the connection has been suspended.
   *
   * @param cause The cause of this connection suspension.
   */
  void onConnectionSuspended(int cause);

  /**
   * Called when a connection attempt has failed.
   *
   * @param connectionResult A {@link ConnectionResult} conveying the error encountered during the
   *          connection attempt.
   */
  void onConnectionFailed(ConnectionResult connectionResult);
}
