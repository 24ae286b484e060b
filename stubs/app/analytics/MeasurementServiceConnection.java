// Stand-in for the analytics (measurement) library's measurement service connection.
package app.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class MeasurementServiceConnection implements ServiceConnection {
    public AnalyticsDatabase client;
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {}
    @Override
    public void onServiceDisconnected(ComponentName name) {}
}
