// Readable-renamed CameraUpdateFactory service side: makes stand-in CameraUpdates.
package mapdelegate;

import android.os.RemoteException;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraFactoryDelegate {
    /** newLatLngBounds(bounds, 0) */
    public CameraUpdate boundsUpdate(LatLngBounds bounds) throws RemoteException {
        return new CameraUpdate(null, bounds);
    }
}
