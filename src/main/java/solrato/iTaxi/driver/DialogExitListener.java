/*
 * Dialog button handler whose only action is cancelling the dialog that reported the click.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogExitListener implements DialogInterface.OnClickListener {
    public DialogExitListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
