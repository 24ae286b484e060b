// Stand-in for the Play services client library's base client and its binding listener.
package client;

import common.ConnectionResult;

public class ClientApi {
    public interface ServiceBindingListener {
        void onReportServiceBinding(ConnectionResult result);
    }
}
