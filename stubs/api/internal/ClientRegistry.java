// Stand-in for the Play services client library's GoogleApiClient implementation.
package api.internal;

import android.os.Looper;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import api.Api;
import com.google.android.gms.common.api.Scope;

public class ClientRegistry {
    public final Lock lock = new ReentrantLock();
    public CallQueue callQueue;
    public final Map<Api.ClientKey, Api.ApiKey> clients = new HashMap<>();
    public Set<Scope> scopes;
    public Looper looper;
}
