// Stand-in for the Play services client library's API call implementation (renamed).
package com.google.android.gms.common.api.internal;

import android.os.RemoteException;
import java.util.concurrent.atomic.AtomicReference;
import api.Api;
import com.google.android.gms.common.api.Status;

public class a_2<R, A> {
    public final AtomicReference<Object> f = new AtomicReference<>();
    public Api.ClientKey m;
    public void j(Api.ApiKey client) throws RemoteException {}
    public void k(Status status) {}
}
