// Stand-in for the analytics (measurement) library's receiver check.
package app.analytics;

import android.content.Context;

public class ReceiverUtils {
    public static boolean isReceiverEnabled(Context context) { return false; }
}
