// Readable-renamed Google Maps RuntimeRemoteException: points at the stand-in.
package mapmodel;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class RemoteCallException extends RuntimeRemoteException {
    public RemoteCallException(RemoteException e) {
        super(e);
    }
}
