// Stand-in for the Play services client library's services utility flags.
package common;

import java.util.concurrent.atomic.AtomicBoolean;

public class ServicesUtil {
    public static final AtomicBoolean notificationCanceled = new AtomicBoolean();
}
