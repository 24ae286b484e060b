// Obfuscated name of Google Maps' RuntimeRemoteException: points at the stand-in.
package w1;

import android.os.RemoteException;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class f_2 extends RuntimeRemoteException {
    public f_2(RemoteException e) {
        super(e);
    }
}
