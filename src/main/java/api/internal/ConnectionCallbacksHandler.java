/*
 * Relays the connection callbacks of one of two clients into a shared SignInManager: phase 0
 * writes firstResult and phase 1 writes secondResult. Each update happens under the manager's lock
 * and then calls SignInManager.tryComplete, which sees the combined state. Suspension is
 * coordinated through awaitingSuspension. A suspension normally suspends the other client first,
 * and the following one reaches the parent callbacks and clears both results.
 */
package api.internal;

import android.os.Bundle;

import common.ConnectionResult;

/**
 * Forwards the connection callbacks of one of two clients (phase 0 or 1) to the owning
 * {@link SignInManager}.
 */
public final class ConnectionCallbacksHandler implements ConnectionCallbacks2 {
  public final SignInManager owner;
  public int phase;

  public ConnectionCallbacksHandler(SignInManager owner, int phase) {
    this.phase = phase;
    this.owner = owner;
  }

  @Override
  public final void onConnected(Bundle bundle) {
    switch (phase) {
      case 0:
        owner.lock.lock();
        try {
          // Phase 0 owns the hint. The first bundle is stored as it is, later bundles are merged
          // into it with putAll, and a null bundle leaves an existing hint unchanged.
          if (owner.connectionHint == null) {
            owner.connectionHint = bundle;
          } else if (bundle != null) {
            owner.connectionHint.putAll(bundle);
          }
          owner.firstResult = ConnectionResult.RESULT_SUCCESS;
          SignInManager.tryComplete(owner);

        } finally {
          owner.lock.unlock();
        }
        return;
      default:
        owner.lock.lock();
        try {
          owner.secondResult = ConnectionResult.RESULT_SUCCESS;
          SignInManager.tryComplete(owner);
        } finally {
          owner.lock.unlock();
        }
    }

  }

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    switch (phase) {
      case 0:
        owner.lock.lock();
        try {
          owner.firstResult = result;
          SignInManager.tryComplete(owner);
        } finally {
          owner.lock.unlock();
        }
        return;
      default:
        owner.lock.lock();
        try {
          owner.secondResult = result;
          SignInManager.tryComplete(owner);
        } finally {
          owner.lock.unlock();
        }
    }
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    switch (phase) {
      case 0:
        owner.lock.lock();
        try {
          // When the second client has no successful result there is nothing to suspend, so the
          // suspension goes straight to the parent.
          if (owner.awaitingSuspension || (owner.secondResult == null) || !owner.secondResult.isSuccess()) {
            owner.awaitingSuspension = false;
            owner.parent.onConnectionSuspended(cause);
            owner.secondResult = null;
            owner.firstResult = null;
          } else {
            owner.awaitingSuspension = true;
            owner.secondClient.suspend(cause);
          }
        } finally {
          owner.lock.unlock();
        }
        return;
      default:
        owner.lock.lock();
        try {
          if (owner.awaitingSuspension) {
            owner.awaitingSuspension = false;
            owner.parent.onConnectionSuspended(cause);
            owner.secondResult = null;
            owner.firstResult = null;
          } else {
            owner.awaitingSuspension = true;
            owner.firstClient.suspend(cause);
          }
        } finally {
          owner.lock.unlock();
        }
    }
  }

  /**
   * Any phase other than 1 maps to 0, so a value such as 5 behaves as phase 0; marker is not read.
   */
  public ConnectionCallbacksHandler(SignInManager owner, int phase, int marker) {
    this(owner, phase != 1 ? 0 : 1);
  }
}
