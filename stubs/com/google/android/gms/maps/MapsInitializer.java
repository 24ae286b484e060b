// Stand-in for Google Maps' MapsInitializer: nothing to load here, it only records the call.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static boolean initialized;

    public static int initialize(Context context) {
        initialized = true;
        return 0;
    }
}
