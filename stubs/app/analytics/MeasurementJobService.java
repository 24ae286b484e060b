// Stand-in for the analytics (measurement) library's measurement JobService.
package app.analytics;

import android.content.Context;

public class MeasurementJobService {
    public Object callback;
    public static boolean isServiceEnabled(Context context) { return false; }
}
