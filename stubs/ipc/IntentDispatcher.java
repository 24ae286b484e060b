// Stand-in for the enhanced intent service dispatcher.
package ipc;

import remote.IntentReceiver;

public class IntentDispatcher {
    public IntentReceiver service;
}
