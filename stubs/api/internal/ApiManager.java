// Stand-in for the Play services client library's API manager and its per-client handlers.
package api.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import api.Api;
import base.AccountAccessor;
import common.ConnectionResult;

public class ApiManager {
    public final Map<Object, ResultCallback> clientsByKey = new HashMap<>();
    public static class ResultCallback {
        public Api.ApiKey client;
        public void handleFailure(ConnectionResult result) {}
    }
    public static class ResultHandler {
        public ApiManager this$0;
        public Object apiKey;
        public Api.ApiKey client;
        public boolean accountResolved;
        public AccountAccessor accountAccessor;
        public Set<?> scopes;
        public void deliverResult(ConnectionResult result) {}
    }
}
