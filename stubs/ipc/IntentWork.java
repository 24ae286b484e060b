// Stand-in for a queued intent of the enhanced intent service.
package ipc;

import android.content.Intent;

public class IntentWork {
    public Intent intent;
    public void finish() {}
}
