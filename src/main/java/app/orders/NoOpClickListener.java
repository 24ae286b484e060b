/*
 * Click listener with an empty onClick; every click on the view is ignored.
 */
package app.orders;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {}
    public NoOpClickListener() {
        super();
    }
}
