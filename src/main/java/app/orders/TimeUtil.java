/*
 * Computes deadlines in epoch milliseconds: deadlineAfter(5) returns the current time plus 5000.
 */
package app.orders;

public final class TimeUtil {
    public static long deadlineAfter(int timeoutSec) {
        return System.currentTimeMillis() + timeoutSec * 1000;
    }

    public TimeUtil() {
        System.currentTimeMillis();
    }
}
