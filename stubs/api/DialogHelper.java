// Stand-in for the Play services client library's connection callbacks holder.
package api;

import android.os.Bundle;
import common.ConnectionResult;

public class DialogHelper {
    public interface DialogListener {
        void onConnected(Bundle bundle);
        void onConnectionSuspended(int cause);
    }
    public interface DialogCallback {
        void onConnectionError(ConnectionResult result);
    }
}
