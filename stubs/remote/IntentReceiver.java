// Stand-in for the enhanced intent service.
package remote;

import android.content.Intent;

public class IntentReceiver {
    public void handleIntent(Intent intent) {}
    public void finishIntent(Intent intent) {}
}
