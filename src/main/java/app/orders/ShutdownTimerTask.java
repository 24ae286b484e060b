/*
 * Periodic task that counts ticks while the activity is not authorized. It retries the connection
 * at set counts and shuts the app down once the count passes 140.
 */
package app.orders;

import java.util.TimerTask;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

public final class ShutdownTimerTask extends TimerTask {
    public final MainActivity activity;

    public ShutdownTimerTask(MainActivity a) {
        super();
        activity = a;
    }

    @Override
    public final void run() {
        // The count is for a missing login: while logged in it stays at 0.
        if (activity.authorized) activity.tickCount = 0;
        // The run that sees 141 finishes the activity, stops the background service and kills the
        // process.
        if (activity.tickCount > 140) {
            activity.finish();
            activity.stopBackgroundService();
            android.os.Process.killProcess(android.os.Process.myPid());

        } else {
            if (activity.tickCount == 40
                    || activity.tickCount == 80
                    || activity.tickCount == 120) {
                activity.reconnect();
                // The message shows dialogCount minus the tick; for example, with dialogCount 140
                // at tick 40 it shows 100.
                String msg = activity.getString(R.string.LoginONTime)
                        .replace("@P1", "" + (activity.dialogCount - activity.tickCount));
                activity.showSnackbarForDuration(msg, 5000);
            }
        }
        activity.tickCount++;
    }
}
