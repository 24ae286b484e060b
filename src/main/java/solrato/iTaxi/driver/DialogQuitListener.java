/*
 * Dialog button handler that cancels the clicked dialog without reading which button was used.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogQuitListener implements DialogInterface.OnClickListener {
    public DialogQuitListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
