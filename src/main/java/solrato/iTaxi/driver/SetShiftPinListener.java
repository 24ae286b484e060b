/*
 * Dialog button handler for the shift PIN dialog. When MainActivity.mileage is zero, it sends a
 * SetSmenaParam command with Type, PIN and ID in the AppUtils.format format and closes dialog
 * 0x0d. Otherwise it hands the same values to dialog 0x0f, where MileageDialogListener adds the
 * mileage and sends the command.
 */
package solrato.iTaxi.driver;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import app.orders.AppUtils;
import app.orders.TimeUtil;

public final class SetShiftPinListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final Bundle args;

    public SetShiftPinListener(Bundle extras, EditText dlgInput, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.input = dlgInput;
        this.args = extras;
    }

    @SuppressLint({"NewApi"})
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        String pinValue = this.input.getText().toString();
        String type = "1";
        String id = "0";

        // Without an args bundle, Type defaults to "1" and ID to "0", and missing keys fall back
        // to the same values.
        if (this.args != null) {
            type = this.args.getString("Type", "1");
            id = this.args.getString("ID", "0");
        }
        // A nonzero mileage defers sending until the mileage dialog is confirmed, so no packet
        // leaves from this branch.
        if (this.activity.mileage == 0) {
            String cmd = "";
            if (AppUtils.format.equals("xml")) {
                cmd = "<mdv ver=\"1\" command=\"SetSmenaParam\" Type=\"" + type + "\" PIN=\"" + AppUtils.escapeForFormat(pinValue) + "\" ID=\"" + id + "\" />";
            }
            if (AppUtils.format.equals("json")) {
                cmd = "{ \"cmd\":\"SetSmenaParam\", ";
                cmd = cmd + " \"Type\":\"" + type + "\", ";
                cmd = cmd + " \"PIN\":\"" + AppUtils.escapeForFormat(pinValue) + "\", ";
                cmd = cmd + " \"ID\":\"" + id + "\" ";
                cmd = cmd + "}";
            }
            this.activity.sendXmlPacket(cmd, true, true, TimeUtil.deadlineAfter(15), false);
            this.activity.removeDialog(0x0d);
            // Type "2" also resets the orderStore settings and sends packet type 19 carrying
            // orderAdapter.selectedId as four bytes, with deadlineAfter(20).
            if (type.equals("2")) {
                this.activity.orderStore.resetSettings();
                byte[] idPayload = this.activity.byteEncoder.intBytes(this.activity.orderAdapter.selectedId);
                this.activity.sendPacket(19, idPayload, 4, true, true, this.activity.helper.deadlineAfter(20), false);
            }
        } else {
            // The PIN is stored raw, and the mileage dialog always builds XML, whatever
            // AppUtils.format says.
            Bundle dialogArgs = new Bundle();
            dialogArgs.putString("command", "SetSmenaParam");
            dialogArgs.putString("PIN", pinValue);
            dialogArgs.putString("Type", type);
            dialogArgs.putString("ID", id);
            this.activity.showDialog(0x0f, dialogArgs);
        }
    }
}
