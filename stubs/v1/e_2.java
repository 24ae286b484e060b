// Obfuscated name of the maps library's UiSettings service side: switches the stand-in's UiSettings.
package v1;

import android.os.RemoteException;

import com.google.android.gms.maps.UiSettings;

public final class e_2 {
    public final UiSettings settings;

    public e_2(UiSettings settings) {
        this.settings = settings;
    }

    /** setZoomControlsEnabled(true) */
    public void X() throws RemoteException {
        settings.zoomControlsEnabled = true;
    }

    /** setMapToolbarEnabled(true) */
    public void v() throws RemoteException {
        settings.mapToolbarEnabled = true;
    }

    /** setMyLocationButtonEnabled */
    public void s0(boolean enabled) throws RemoteException {
        settings.myLocationButtonEnabled = enabled;
    }
}
