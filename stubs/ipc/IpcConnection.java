// Stand-in for the messenger IPC client connection of the Play services client library.
package ipc;

import android.util.SparseArray;

public class IpcConnection {
    public final SparseArray<IpcRequest> pendingRequests = new SparseArray<>();
    public void checkIdle() {}
}
