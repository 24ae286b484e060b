// Readable-renamed Google Maps MarkerOptions as the current-order map fills it.
package mapmodel;

import com.google.android.gms.maps.model.LatLng;

import maps.MapCameraUpdate;

public final class MarkerSpec {
    public LatLng position;
    public MapCameraUpdate icon;
}
