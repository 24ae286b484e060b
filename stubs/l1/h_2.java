// Obfuscated name of the lifecycle helper's onCreate step; the stand-in's delegate has no state for it.
package l1;

import android.os.Bundle;

public final class h_2 implements a_2.Step {
    public final a_2 helper;
    public final Bundle savedInstanceState;

    public h_2(a_2 helper, Bundle savedInstanceState) {
        this.helper = helper;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void a(c delegate) {
    }
}
