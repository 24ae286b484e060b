/*
 * Measures how long the user has been engaged since the last report and logs it as an "_e" event
 * carrying the duration under "_et". Two ReportingTimers share the tracker's provider, and
 * reportEngagement restarts the engagement timer after each report it sends. lastEngagementTime
 * holds the elapsed-realtime baseline that each report measures from.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

public final class EngagementTracker extends TrackerBase {
    public Handler handler;
    public final ReportingTimer exposureTimer = new ReportingTimer(this, (ContextProvider) this.provider, 0);
    public final ReportingTimer engagementTimer = new ReportingTimer(this, (ContextProvider) this.provider, 1);
    public long lastEngagementTime;

    public EngagementTracker(ContextProvider service) {
        super(service);
        this.lastEngagementTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * Unless always is true, gaps under one second are logged and dropped without moving the
     * baseline; for example 800 ms returns false, while 1500 ms is recorded and resets
     * lastEngagementTime.
     */
    public final boolean reportEngagement(boolean always) {
        checkNotMainThread();
        load();
        long elapsed = SystemClock.elapsedRealtime();
        getState().lastActivity.set(System.currentTimeMillis());
        long time_delta = elapsed - this.lastEngagementTime;
        if (!always && time_delta < 1000L) {
            getLogger().verbose.logWithOneArg(time_delta, "Screen exposed for less than 1000 ms. Event not sent. time");
            return false;
        }
        // totalEngagement is overwritten with this interval rather than added to it, so after a
        // 1500 ms report the timer below restarts with 3598500 ms.
        getState().totalEngagement.set(time_delta);
        getLogger().verbose.logWithOneArg(time_delta, "Recording user engagement, ms");
        Bundle bundle = new Bundle();
        bundle.putLong("_et", time_delta);
        BsoDao batches = getBsoDao();
        batches.load();
        batches.checkNotMainThread();
        BsoDao.logEvent(batches.packageName, bundle, true);
        getEvents().logEvent("auto", "_e", bundle);
        this.lastEngagementTime = elapsed;
        this.engagementTimer.cancel();
        // Reschedule for whatever remains of one hour of total engagement
        this.engagementTimer.start(Math.max(0L, 3600000L - getState().totalEngagement.get()));
        return true;
    }
}
