// Stand-in for the analytics (measurement) library's preference storage.
package app.analytics;

import android.content.SharedPreferences;

public class AppStorage {
    public SharedPreferences getPreferences() { return null; }
    public SharedPreferences getSharedPreferences() { return null; }
}
