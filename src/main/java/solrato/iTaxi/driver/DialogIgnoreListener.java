/*
 * Dialog button handler that cancels its dialog on click, ignoring the button index given.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogIgnoreListener implements DialogInterface.OnClickListener {
    public DialogIgnoreListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
