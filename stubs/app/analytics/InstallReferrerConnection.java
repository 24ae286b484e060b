// Stand-in for the analytics (measurement) library's install referrer service connection.
package app.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class InstallReferrerConnection implements ServiceConnection {
    public InstallReferrerConnection(InstallReferrerReporter reporter) {}
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {}
    @Override
    public void onServiceDisconnected(ComponentName name) {}
}
