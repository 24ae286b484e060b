// Stand-in for the Play services client library's API manager client connection (sign-in side).
package connection;

import java.util.Set;
import api.Api;
import client.IAccountAccessor;
import com.google.android.gms.common.api.Scope;
import common.ConnectionResult;

public class SignInManager {
    public IAccountAccessor accountAccessor;
    public Set<Scope> scopes;
    public boolean serviceRequested;
    public Api.ApiKey client;
    public void onSignInFailed(ConnectionResult result) {}
}
