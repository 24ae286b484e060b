// Stand-in for the Play services Tasks library's await helper.
package tasks;

import java.util.concurrent.CountDownLatch;

public class TaskWaiter {
    public static class LatchListener implements FailureListener, SuccessListener {
        public final CountDownLatch latch = new CountDownLatch(1);
    }
}
