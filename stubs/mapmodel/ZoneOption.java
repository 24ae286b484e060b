// Readable-renamed Google Maps Marker as the current-order map holds it: a stand-in Marker.
package mapmodel;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class ZoneOption extends Marker {
    public ZoneOption(LatLng position, BitmapDescriptor icon) {
        super(position, icon);
    }
}
