/*
 * Holds a single ResultCallback, which ServiceDisconnectTask reads to close its client.
 */
package api.internal;

public final class ClientHolder {
    public final ApiManager.ResultCallback client;

    public ClientHolder(ApiManager.ResultCallback client) {
        this.client = client;
    }
}
