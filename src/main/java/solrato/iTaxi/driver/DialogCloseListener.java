/*
 * Dialog button handler whose onClick cancels the owning dialog regardless of which button fired.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public DialogCloseListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
