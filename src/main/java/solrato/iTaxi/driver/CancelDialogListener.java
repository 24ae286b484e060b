package solrato.iTaxi.driver;

import android.content.DialogInterface;

/**
 * Shared button listener that only cancels its dialog; used for the Close button of dialog 0.
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener
{
    /**
     * Cancels the dialog when its button is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        dialog.cancel();
    }
}
