// Obfuscated name of the maps library's CameraUpdateFactory service side: makes stand-in CameraUpdates.
package v1;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLngBounds;

public final class a_2 {
    /** newLatLngBounds(bounds, 0) */
    public CameraUpdate t0(LatLngBounds bounds) throws RemoteException {
        return new CameraUpdate(null, bounds);
    }
}
