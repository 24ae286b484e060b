// Stand-in for the Play services client library's Api descriptor and its client types.
package api;

import java.util.Set;
import base.AccountAccessor;
import client.ClientApi;
import client.IAccountAccessor;
import com.google.android.gms.common.api.Scope;

public class Api<O> {
    public interface ApiOptions {}
    public interface AnyClient {}
    public interface BaseClient {}
    public static class ClientKey {}
    public static class ApiKey {
        public void requiresGooglePlayServices() {}
        public boolean requiresSignIn() { return false; }
        public boolean isReady() { return false; }
        public void connect() {}
        public void connect(ClientApi.ServiceBindingListener listener) {}
        public void connectService(AccountAccessor accessor, Set<?> scopes) {}
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {}
        public void disconnect() {}
        public void close() {}
    }
}
