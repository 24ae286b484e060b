// Stand-in for the Play services client library's connecting client state.
package api.internal;

import android.content.Context;
import java.util.concurrent.locks.Lock;
import api.Api;
import client.IAccountAccessor;
import common.AvailabilityBase;
import common.ConnectionResult;

public class ClientImpl implements ConnectionCallbacks {
    public ClientManager state;
    public final Lock lock;
    public final AvailabilityBase availability;
    public final Context context;
    public boolean useSignIn;
    public Api.ApiKey signInClient;
    public boolean accountResolved;
    public IAccountAccessor accountAccessor;
    public boolean saveDefaultAccount;
    public boolean fromCrossClientAuth;
    public boolean signInOptional;
    public ClientImpl(ClientManager state, Object settings, Object apiFlags, AvailabilityBase availability, Object clientBuilder, Lock lock, Context context) {
        this.state = state;
        this.availability = availability;
        this.lock = lock;
        this.context = context;
    }
    public boolean isInStep(int step) { return false; }
    public void recordConnectionResult(ConnectionResult result, Api<?> api, boolean optional) {}
    public boolean isReadyToProceed() { return false; }
    public void proceed() {}
    public void fail(ConnectionResult result) {}
    public void resetSignIn() {}
}
