/*
 * Adapts a GoogleApi to ApiClientBase. dispatch submits the request to the client with the value 0
 * and returns that same request object to the caller.
 */
package api.internal;

import api.Api;
import api.GoogleApi;
import requests.PendingRequest;

public final class RequestAdapter<O extends Api.ApiOptions> extends ApiClientBase {
    public final GoogleApi<O> client;

    public RequestAdapter(GoogleApi<O> client) {
        this.client = client;
    }

    public final com.google.android.gms.common.api.internal.a_2 dispatch(PendingRequest r) {
        client.submit(0, r);
        return r;
    }
}
