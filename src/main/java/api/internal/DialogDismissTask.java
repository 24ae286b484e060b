/*
 * Action that ErrorResolutionTask registers while the updating dialog is shown. When triggered, it
 * clears the owner's dialog reference, resets the owner's resolution state and dismisses the
 * dialog if it is still on screen.
 */
package api.internal;

import android.app.AlertDialog;
import android.app.Dialog;

public final class DialogDismissTask extends DataManager.Action {
    public final ErrorResolutionTask task;
    public final Dialog dialog;

    @Override
    public final void onTriggered() {
        ConnectionOwner owner = task.owner;
        owner.dialogRef.set(null);
        owner.resetResolution();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public DialogDismissTask(ErrorResolutionTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }
}
