/*
 * Binder interface with a single call that takes a Bundle and returns one.
 */
package app.analytics;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBundleService extends IInterface {

    Bundle handleBundle(Bundle bundle) throws RemoteException;

}
