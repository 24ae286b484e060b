/*
 * Dialog button handler that responds to every button click by cancelling the dialog passed in.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public DialogDismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
