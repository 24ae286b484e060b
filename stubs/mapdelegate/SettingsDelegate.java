// Readable-renamed UiSettings service side: switches the stand-in's UiSettings.
package mapdelegate;

import android.os.RemoteException;

import com.google.android.gms.maps.UiSettings;

public final class SettingsDelegate {
    public final UiSettings settings;

    public SettingsDelegate(UiSettings settings) {
        this.settings = settings;
    }

    public void enableZoomControls() throws RemoteException {
        settings.zoomControlsEnabled = true;
    }

    public void enableToolbar() throws RemoteException {
        settings.mapToolbarEnabled = true;
    }

    public void setLocationButtonEnabled(boolean enabled) throws RemoteException {
        settings.myLocationButtonEnabled = enabled;
    }
}
