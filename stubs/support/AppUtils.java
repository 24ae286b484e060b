// Stand-in for the analytics library utilities and the instance-id continuation handler (not the app's AppUtils).
package support;

import android.net.Uri;
import android.os.Bundle;
import app.analytics.AnalyticsConfig;
import app.analytics.EventData;

public class AppUtils {
    public Object delegate;
    public AnalyticsConfig getConfig() { return null; }
    public boolean hasPermission(String permission) { return false; }
    public Bundle parseCampaignParams(Uri uri) { return null; }
    public EventData buildEvent(String name, Bundle params, String origin, long timestamp) { return null; }
}
