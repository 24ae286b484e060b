/*
 * ImageButton that remembers the visibility last set through setVisibility, separately from
 * changes made internally.
 */
package app.widget;

import android.widget.ImageButton;

public class VisibilityImageButton extends ImageButton {
    public int  userVisibility;

    /**
     * With fromUser false the shown state changes, but userVisibility keeps the last public value,
     * which starts at 0 (View.VISIBLE).
     */
    public final void setVisibilityInternal(int visibility, boolean fromUser) {
        super.setVisibility(visibility);
        if (fromUser) {
            userVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userVisibility;
    }
    @Override
    public void setVisibility(int visibility) {
        setVisibilityInternal(visibility, true);
    }

    protected VisibilityImageButton() {
        super(null);
    }
}
