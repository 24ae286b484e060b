/*
 * Dialog button handler that builds an mdv XML command from the command, Type, PIN and ID strings
 * in its argument bundle plus the mileage typed into the dialog field. It sends the command
 * through MainActivity.sendXmlPacket with TimeUtil.deadlineAfter(15) and removes dialog 0x0f.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import app.orders.TimeUtil;

public final class MileageDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Bundle args;
    public final EditText input;

    public MileageDialogListener(Bundle dialogArgs, EditText mileageInput, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.args = dialogArgs;
        this.input = mileageInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Attribute values are appended unescaped in the order command, Type, PIN, Mil, ID;
        // SetShiftPinListener puts exactly these keys in the bundle before showing dialog 0x0f.
        StringBuilder xml = new StringBuilder();
        xml.append("<mdv ver=\"1\" command=\"");
        xml.append(this.args.getString("command"));
        xml.append("\" Type=\"");
        xml.append(this.args.getString("Type"));
        xml.append("\" PIN=\"");
        xml.append(this.args.getString("PIN"));
        xml.append("\" Mil=\"");
        xml.append(this.input.getText().toString());
        xml.append("\" ID=\"");
        xml.append(this.args.getString("ID"));
        xml.append("\" />");
        this.activity.sendXmlPacket(xml.toString(), true, true, TimeUtil.deadlineAfter(15), false);
        this.activity.removeDialog(0x0f);
    }
}
