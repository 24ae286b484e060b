/*
 * Dialog button listener that does nothing but cancel the dialog it was clicked in.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
