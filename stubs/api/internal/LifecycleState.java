// Stand-in for the Play services client library's lifecycle activity state.
package api.internal;

import android.os.Bundle;

public class LifecycleState {
    public int state;
    public Bundle savedState;
}
