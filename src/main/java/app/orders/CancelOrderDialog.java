package app.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;

import solrato.iTaxi.taxi068.R;

/**
 * Caller must set context, reasons, orderId and statusId before the dialog is created.
 */
public final class CancelOrderDialog extends androidx.fragment.app.DialogFragment {
    public Context context = null;
    public TreeNode reasons = null;
    public String orderId = "0";
    public int statusId = 0;
    public Spinner reasonSpinner = null;
    public MultiAutoCompleteTextView commentsInput = null;

    @Override
    public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        // Recreated by the system (rotation, process restore) the dialog has lost its fields: it
        // closes, and the driver opens it again from the order screen.
        if (reasons == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        Activity ma = getActivity();
        LayoutInflater inflater = ma.getLayoutInflater();
        View alertDialogView = inflater.inflate(R.layout.cancel_order_reason, null, false);
        reasonSpinner = alertDialogView.findViewById(R.id.reason_cancel_order);
        commentsInput = alertDialogView.findViewById(R.id.comments_driver);
        // The adapter is built on the context field, not the hosting activity.
        ArrayAdapter<String> adapterCancelReason = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item);
        // Entries follow reasons.children order; CancelOrderClickListener maps the selected position
        // back through this same order.
        for (int i =0; i< reasons.children.size(); i++) adapterCancelReason.add(reasons.children.get(i).label);
        adapterCancelReason.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(adapterCancelReason);
        // The first reason is preselected, so confirming without touching the spinner sends item
        // 0.
        reasonSpinner.setSelection(0);
        AlertDialog.Builder adb = new AlertDialog.Builder(ma);
        adb.setTitle(R.string.confirmation);
        // The confirm button hands this dialog to CancelOrderClickListener, which reads its fields
        // on click.
        adb.setView(alertDialogView).setPositiveButton(getResources().getString(R.string.confirm).toUpperCase(), new CancelOrderClickListener(this));
        adb.setNegativeButton(getResources().getString(R.string.login3_2).toUpperCase(), new solrato.iTaxi.driver.CancelDialogListener());
        return adb.create();
    }
}
