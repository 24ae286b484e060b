// Stand-in for the Play services client library's pending call set.
package api.internal;

import java.util.HashSet;
import java.util.Set;

public class CallQueue {
    public final Set<Object> pending = new HashSet<>();
    public Object listener;
}
