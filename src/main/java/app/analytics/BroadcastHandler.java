/*
 * Contract for handling a broadcast Intent and exposing the receiver's pending result.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public interface BroadcastHandler {

    BroadcastReceiver.PendingResult getPendingResult();

    void onReceive(Context context, Intent intent);

}
