// Stand-in for the Play services client library's GoogleApi client.
package api;

import requests.PendingRequest;

public class GoogleApi<O> {
    public void submit(int method, PendingRequest request) {}
}
