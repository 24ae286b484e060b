// Readable-renamed Google Maps GoogleMap as the current-order map calls it: the calls act on the
// in-memory GoogleMap stand-in. Field `delegate` is the map's service side (may throw RemoteException).
package maps;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;

import mapdelegate.SettingsDelegate;
import mapmodel.MarkerSpec;
import mapmodel.ZoneOption;
import settings.MapSettings;

public class MapController {
    public interface LocationChangeListener { void onLocationChanged(Location location); }
    public interface LocationButtonListener { boolean onButtonClick(); }
    public interface MarkerCallback { void onMarkerEvent(ZoneOption marker); }

    public final GoogleMap map;
    public final Delegate delegate = new Delegate();

    public MapController(GoogleMap map) {
        this.map = map;
    }

    public MapSettings getSettings() {
        return new MapSettings(new SettingsDelegate(map.uiSettings));
    }

    public void moveCamera(MapCameraUpdate update) {
        map.moveCamera((CameraUpdate) update.getWrapped());
    }

    public ZoneOption addMarker(MarkerSpec spec) {
        return map.addMarker(new ZoneOption(spec.position, spec.icon == null ? null : (BitmapDescriptor) spec.icon.getWrapped()));
    }

    public void setLocationChangeListener(final LocationChangeListener listener) {
        map.setOnMyLocationChangeListener(listener == null ? null : listener::onLocationChanged);
    }

    public final class Delegate {
        public void animateCamera(Object update) throws RemoteException {
            map.animateCamera((CameraUpdate) update);
        }

        public void enableMyLocation() throws RemoteException {
            map.setMyLocationEnabled(true);
        }

        /** Called right after enableMyLocation(); nothing in the stand-in changes with it. */
        public void startLocationTracking() throws RemoteException {
        }

        public void setMarkerCallback(final MarkerCallbackStub stub) throws RemoteException {
            map.setOnInfoWindowClickListener(stub == null ? null : marker -> stub.callback.onMarkerEvent((ZoneOption) marker));
        }

        public void setLocationButtonListener(final LocationButtonStub stub) throws RemoteException {
            map.setOnMyLocationButtonClickListener(stub == null ? null : stub.listener::onButtonClick);
        }
    }
}
