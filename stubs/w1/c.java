// Obfuscated name of Google Maps' Marker as the order map and the robot map hold it: a stand-in Marker
// with the obfuscated getters a() (id) and b() (position as latitude b, longitude c_3).
package w1;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class c extends Marker {
    public static final class Position {
        public final double b;
        public final double c_3;

        Position(LatLng position) {
            this.b = position.latitude;
            this.c_3 = position.longitude;
        }
    }

    public c(LatLng position, BitmapDescriptor icon) {
        super(position, icon);
    }

    public String a() {
        return getId();
    }

    public Position b() {
        return new Position(getPosition());
    }
}
