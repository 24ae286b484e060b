// Stand-in for the Play services client library's two-client (sign-in) connection coordinator.
package api.internal;

import android.os.Bundle;
import java.util.concurrent.locks.Lock;
import common.ConnectionResult;

public class SignInManager {
    public Lock lock;
    public Bundle connectionHint;
    public ConnectionResult firstResult;
    public ConnectionResult secondResult;
    public boolean awaitingSuspension;
    public ConnectionCallbacks parent;
    public ClientManager firstClient;
    public ClientManager secondClient;
    public static void tryComplete(SignInManager owner) {}
}
