/*
 * Cancels whatever dialog it is attached to when its button is pressed; used as the negative
 * button of the error alert.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
