// Stand-in for the Play services client library's client state holder.
package api.internal;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import api.Api;
import common.AvailabilityBase;

public class ClientManager {
    public ConnectionCallbacks state;
    public final Lock lock = new ReentrantLock();
    public final Condition condition = lock.newCondition();
    public Object settings;
    public Object apiFlags;
    public AvailabilityBase availability;
    public Object clientBuilder;
    public Context context;
    public final Map<Api.ClientKey, Api.ApiKey> clients = new HashMap<>();
    public final Map<Api.ClientKey, Object> failedClients = new HashMap<>();
    public ClientRegistry apiClient;
    public ClientRegistry registry;
    public CallbackHandler callbackHandler;
    public void resetConnection() {}
    public void post(BaseTask task) {}
    public void suspend(int cause) {}
    public static class CallbackHandler {
        public void dispatchSuspended(int cause) {}
    }
}
