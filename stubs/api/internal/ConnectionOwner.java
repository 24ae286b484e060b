// Stand-in for the Play services client library's error-resolving lifecycle callback.
package api.internal;

import android.content.DialogInterface;
import java.util.concurrent.atomic.AtomicReference;
import common.AvailabilityHelper;
import common.ConnectionResult;

public class ConnectionOwner implements DialogInterface.OnCancelListener {
    public final AtomicReference<Object> dialogRef = new AtomicReference<>();
    public boolean resolving;
    public ActivityHost host;
    public AvailabilityHelper availability;
    public void resetResolution() {}
    public void reportError(ConnectionResult result, int clientId) {}
    @Override
    public void onCancel(DialogInterface dialog) {}
}
