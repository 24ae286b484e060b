// Obfuscated name of Google Maps' MarkerOptions as the order map and the robot map fill it: position b,
// icon e.
package w1;

import com.google.android.gms.maps.model.LatLng;

public final class d_2 {
    public LatLng b;
    public u1.a_2 e;
}
