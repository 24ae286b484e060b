/*
 * Contract for a client manager: connect, report connection state, queue a request and get it back
 * with its own type, and dump state to a writer.
 */
package api.internal;

import java.io.FileDescriptor;
import java.io.PrintWriter;

import api.Api;
import api.Result;

public interface ApiClientManager {
    void connect();

    boolean isConnected();

    <A extends Api.AnyClient, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T enqueue(T request);

    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);
}
