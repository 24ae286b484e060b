// Stand-in for the analytics install-referrer service connection.
package analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ReferrerConnection implements ServiceConnection {
    public ReferrerFetcher fetcher;
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {}
    @Override
    public void onServiceDisconnected(ComponentName name) {}
}
