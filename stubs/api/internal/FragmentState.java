// Stand-in for the Play services client library's lifecycle fragment state.
package api.internal;

import android.os.Bundle;

public class FragmentState {
    public int state;
    public Bundle savedState;
}
