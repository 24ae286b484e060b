// Stand-in for the Play services client library's simple client adapter: it wraps the client that
// requests run on.
package base;

import api.Api;

public class ClientWrapper extends Api.ApiKey {
    private final Api.ApiKey client;

    public ClientWrapper(Api.ApiKey client) {
        this.client = client;
    }

    public Api.ApiKey getClient() {
        return client;
    }
}
