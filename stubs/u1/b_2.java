// Obfuscated name of Google Maps' GoogleMap as the order map and the robot map call it: the app's calls
// under these names act on the in-memory GoogleMap stand-in. Field `a` is the map's service side
// (calls that may throw RemoteException).
package u1;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

public class b_2 {
    /** OnMapClickListener */
    public interface a_2 { void onMapClick(LatLng point); }
    /** OnInfoWindowClickListener */
    public interface b_3 { void a(w1.c marker); }
    /** OnMyLocationButtonClickListener */
    public interface c { boolean a(); }
    /** OnMyLocationChangeListener */
    public interface d_2 { void a(Location location); }

    public final GoogleMap map;
    public final Delegate a = new Delegate();

    public b_2(GoogleMap map) {
        this.map = map;
    }

    /** getUiSettings */
    public h.c b() {
        return new h.c(new v1.e_2(map.uiSettings));
    }

    /** moveCamera */
    public void c(u1.a_2 update) {
        map.moveCamera((CameraUpdate) update.a());
    }

    /** addMarker */
    public w1.c a(w1.d_2 options) {
        return map.addMarker(new w1.c(options.b, options.e == null ? null : (BitmapDescriptor) options.e.a()));
    }

    /** setOnMyLocationChangeListener */
    public void d(final d_2 listener) {
        map.setOnMyLocationChangeListener(listener == null ? null : listener::a);
    }

    public final class Delegate {
        /** setMyLocationEnabled(true) */
        public void D() throws RemoteException {
            map.setMyLocationEnabled(true);
        }

        /** Called right after D(); nothing in the stand-in changes with it. */
        public void m0() throws RemoteException {
        }

        /** setOnInfoWindowClickListener */
        public void N(final h_2 listener) throws RemoteException {
            map.setOnInfoWindowClickListener(listener == null ? null : marker -> listener.a.a((w1.c) marker));
        }

        /** setOnMyLocationButtonClickListener */
        public void r0(final j_2 listener) throws RemoteException {
            map.setOnMyLocationButtonClickListener(listener == null ? null : listener.a::a);
        }

        /** setOnMapClickListener */
        public void e0(final k_2 listener) throws RemoteException {
            map.setOnMapClickListener(listener == null ? null : listener.a::onMapClick);
        }

        /** animateCamera */
        public void g0(Object update) throws RemoteException {
            map.animateCamera((CameraUpdate) update);
        }

        /** addCircle */
        public Circle C(w1.b_2 options) throws RemoteException {
            return map.addCircle(new Circle(options.b, options.c, options.d, options.f));
        }
    }
}
