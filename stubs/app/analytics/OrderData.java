// Stand-in for the analytics (measurement) library's scheduler owner (not the app's OrderData).
package app.analytics;

import android.os.Handler;

public class OrderData {
    public Handler getScheduler() { return null; }
}
