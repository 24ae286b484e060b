// Stand-in for the Play services client library's SignInResponse.
package signin;

import client.ResolveAccountResponse;
import common.ConnectionResult;

public class SignInResponse {
    public ConnectionResult connectionResult;
    public ResolveAccountResponse resolveAccountResponse;
}
