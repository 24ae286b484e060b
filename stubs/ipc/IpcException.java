// Stand-in for the messenger IPC client exception.
package ipc;

public class IpcException extends Exception {
    public IpcException(String message, int errorCode) {
        super(message);
    }
}
