// Stand-in for the Play services client library's availability checker and error dialogs.
package common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import api.internal.ActivityHost;
import api.internal.DataManager;

public class AvailabilityHelper extends AvailabilityBase {
    public boolean isResolvable(int errorCode) { return false; }
    public void showErrorDialog(Activity activity, ActivityHost host, int errorCode, DialogInterface.OnCancelListener listener) {}
    public static void showDialogFragment(Activity activity, Dialog dialog, String tag, DialogInterface.OnCancelListener listener) {}
    public static void registerUpdateReceiver(Context context, DataManager.Action action) {}
}
