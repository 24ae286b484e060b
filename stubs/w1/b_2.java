// Obfuscated name of Google Maps' CircleOptions as the robot map fills it: center b, radius c (m),
// stroke width d, fill colour f.
package w1;

import com.google.android.gms.maps.model.LatLng;

public final class b_2 {
    public LatLng b;
    public double c;
    public float d;
    public int f;
}
