/*
 * Dialog button handler that cancels the dialog it belongs to on any button press.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogBackListener implements DialogInterface.OnClickListener {
    public DialogBackListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
