// Stand-in for a pending request of the messenger IPC client.
package ipc;

public class IpcRequest {
    public int requestId;
    public void fail(IpcException exception) {}
}
