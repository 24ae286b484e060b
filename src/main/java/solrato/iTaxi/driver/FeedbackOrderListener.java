/*
 * Dialog button handler that takes the text typed into the dialog field and wraps it with the
 * order's uuid from the args into a send_feedback_order packet. The packet is built in the format
 * AppUtils.format selects, handed to MainActivity.sendXmlPacket with TimeUtil.deadlineAfter(15),
 * and dialog 0x2a is then removed.
 */
package solrato.iTaxi.driver;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import app.orders.AppUtils;
import app.orders.TimeUtil;

public final class FeedbackOrderListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final Bundle args;

    public FeedbackOrderListener(Bundle extras, EditText dlgInput, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.input = dlgInput;
        this.args = extras;
    }

    @SuppressLint({"NewApi"})
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String inputValue = this.input.getText().toString();
        String orderUuid = "0";

        // A null args bundle keeps the uuid at "0", and an absent order_uuid key gives "0" through
        // the default.
        if (this.args != null) {
            orderUuid = this.args.getString("order_uuid", "0");
        }
        String packet = "";
        // Only the xml and json formats fill the packet; the typed text passes through
        // escapeForFormat while the uuid is inserted as is.
        if (AppUtils.format.equals("xml")) {
            packet = "<mdv ver=\"1\" command=\"send_feedback_order\" order_uuid=\"" + orderUuid + "\" >" + AppUtils.escapeForFormat(inputValue) + "</mdv>";
        }
        if (AppUtils.format.equals("json")) {
            packet = "{ \"cmd\":\"send_feedback_order\", ";
            packet = packet + "\"order_uuid\":\"" + orderUuid + "\", ";
            packet = packet + "\"msg\":\"" + AppUtils.escapeForFormat(inputValue) + "\" ";
            packet = packet + "}";
        }
        this.activity.sendXmlPacket(packet, true, true, TimeUtil.deadlineAfter(15), false);
        this.activity.removeDialog(0x2a);
    }
}
