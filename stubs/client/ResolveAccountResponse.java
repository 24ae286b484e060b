// Stand-in for the Play services client library's ResolveAccountResponse.
package client;

import android.os.IBinder;
import common.ConnectionResult;

public class ResolveAccountResponse {
    public ConnectionResult connectionResult;
    public IBinder accountAccessor;
    public boolean saveDefaultAccount;
    public boolean fromCrossClientAuth;
}
