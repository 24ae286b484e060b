// Stand-in for the Play services client library's package manager wrapper.
package util;

import android.content.Context;

public class AppWrapper {
    public static AppWrapper of(Context context) { return new AppWrapper(); }
    public boolean isInstantApp() { return false; }
}
