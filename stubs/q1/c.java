// Obfuscated name of the maps library's BitmapDescriptorFactory service side (stand-in).
package q1;

import android.os.RemoteException;

import com.google.android.gms.maps.model.BitmapDescriptor;

public final class c {
    /** defaultMarker() */
    public BitmapDescriptor m() throws RemoteException {
        return new BitmapDescriptor(null);
    }
}
