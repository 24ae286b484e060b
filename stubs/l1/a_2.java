// Obfuscated name of the Play services deferred lifecycle helper that MapView's field b extends: the
// first lifecycle call d() creates the delegate a (e()), then runs the lifecycle step on it; c() is what
// a view shows when no delegate could be made.
package l1;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class a_2 {
    public interface Step {
        void a(c delegate);
    }

    public c a;

    public abstract void e();

    public void d(Bundle savedInstanceState, Step step) {
        if (a == null) e();
        if (a != null) step.a(a);
    }

    public static void c(FrameLayout frame) {
        TextView text = new TextView(frame.getContext());
        text.setText("Google Play services");
        frame.addView(text);
    }
}
