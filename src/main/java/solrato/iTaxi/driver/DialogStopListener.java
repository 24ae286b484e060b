/*
 * Dialog button handler whose onClick cancels the dialog it is attached to, for every button.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogStopListener implements DialogInterface.OnClickListener {
    public DialogStopListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
