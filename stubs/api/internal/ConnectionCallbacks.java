// Stand-in for the Play services client library's client state interface; the two state classes name its methods differently.
package api.internal;

import android.os.Bundle;
import api.Api;
import api.ApiResult;
import api.Result;
import common.ConnectionResult;

public interface ConnectionCallbacks {
    default void begin() {}
    default void start() {}
    default boolean disconnect() { return false; }
    default boolean isConnected() { return false; }
    default void clearClients() {}
    default void resumeConnecting() {}
    default void onConnectionEstablished(Bundle bundle) {}
    default void onConnectionHint(Bundle hint) {}
    default void onSuspended(int cause) {}
    default void onConnectionSuspended(int cause) {}
    default void onClientFailed(ConnectionResult result, Api<?> api, boolean autoResolve) {}
    default void onRequestStatus(ConnectionResult result, Api<?> api, boolean required) {}
    default <A extends Api.AnyClient, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T enqueue(T t) { return t; }
    default <A extends Api.BaseClient, T extends com.google.android.gms.common.api.internal.a_2<? extends ApiResult, A>> T enqueueRequest(T t) { return t; }
}
