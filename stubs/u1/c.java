// Obfuscated name of Google Maps' MapsInitializer as the robot map calls it: points at the stand-in.
package u1;

import android.content.Context;

import com.google.android.gms.maps.MapsInitializer;

public final class c {
    public static int a(Context context) {
        return MapsInitializer.initialize(context);
    }
}
