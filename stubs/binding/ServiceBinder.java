// Stand-in for the Play services client library's service connection tracker.
package binding;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class ServiceBinder {
    public static ServiceBinder getInstance() { return new ServiceBinder(); }
    public static boolean bind(Context context, Intent intent, ServiceConnection connection, int flags) { return false; }
}
