// Stand-in for the Play services client library's task bound to a connecting client.
package api.internal;

public abstract class ClientTask extends BaseTask {
    public ClientTask(ClientImpl client) {
        super(client);
    }
}
