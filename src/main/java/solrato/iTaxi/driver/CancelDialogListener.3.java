package solrato.iTaxi.driver;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.cancel();
    }
}
