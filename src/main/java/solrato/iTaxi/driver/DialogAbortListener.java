/*
 * Dialog button handler whose click cancels its dialog, whichever button was pressed.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogAbortListener implements DialogInterface.OnClickListener {
    public DialogAbortListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
