/*
 * A Runnable that, when run, calls close() on the client of the held ResultCallback.
 */
package api.internal;

public final class ServiceDisconnectTask implements Runnable {
    public final ClientHolder holder;

    public ServiceDisconnectTask(ClientHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.client.client.close();
    }
}
