// Stand-in for the Play services Tasks library's await helper (another renaming).
package tasks;

import java.util.concurrent.CountDownLatch;

public class Waiter {
    public static class LatchListener {
        public final CountDownLatch latch = new CountDownLatch(1);
    }
}
