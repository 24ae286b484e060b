/*
 * View click handler whose onClick body is empty, so clicks on it do nothing.
 */
package solrato.iTaxi.driver;

import android.view.View;

public final class EmptyViewClickListener implements View.OnClickListener {
    public EmptyViewClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
