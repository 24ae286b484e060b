/*
 * Dialog button handler whose click cancels the dialog and does nothing else, for any button.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogNoActionListener implements DialogInterface.OnClickListener {
    public DialogNoActionListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
