// Stand-in for the Play services client library's ConnectionResult.
package common;

import android.app.PendingIntent;

public class ConnectionResult {
    public static final ConnectionResult RESULT_SUCCESS = new ConnectionResult(0);
    public final int errorCode;
    public final PendingIntent resolution;
    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }
    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }
    public boolean isSuccess() {
        return errorCode == 0;
    }
    public boolean hasResolution() {
        return errorCode != 0 && resolution != null;
    }
}
