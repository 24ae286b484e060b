// Stand-in for the analytics (measurement) library's proto out-of-space exception.
package app.analytics;

import java.io.IOException;

public class ProtoException extends IOException {
    public ProtoException(int position, int limit) {
        super("Out of space: position " + position + ", limit " + limit);
    }
}
