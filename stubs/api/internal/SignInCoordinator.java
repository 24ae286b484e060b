// Stand-in for the Play services client library's sign-in coordinator.
package api.internal;

import java.util.Set;
import api.Api;
import com.google.android.gms.common.api.Scope;

public class SignInCoordinator {
    public SignInListener callback;
    public Set<Scope> scopes;
    public Api.ApiKey signInClient;
}
