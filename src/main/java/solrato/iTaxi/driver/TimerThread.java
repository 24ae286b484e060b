package solrato.iTaxi.driver;

import java.util.Timer;

/** The app's timer: MainActivity runs the auto-exit ticks on it, and the app keeps it as mainCallback. */
public final class TimerThread extends Timer {
    public TimerThread() {
        super("iTaxi_Timer", true);
    }
}
