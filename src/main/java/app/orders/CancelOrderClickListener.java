/*
 * Sends the driver's cancellation of an order when the confirm button of CancelOrderDialog is
 * pressed. At click time it reads the order id, status id, selected reason and comment from the
 * dialog. It builds a packet in the format named by AppUtils.format and passes it to
 * MainActivity.sendXmlPacket with a deadline 5 seconds ahead.
 */
package app.orders;

import android.content.DialogInterface;
import android.content.Intent;

import solrato.iTaxi.driver.MainActivity;

public final class CancelOrderClickListener implements DialogInterface.OnClickListener {

    /**
     * The dialog must already have built its views, because onClick reads reasonSpinner and
     * commentsInput through this reference.
     */
    public final CancelOrderDialog owner;
    public CancelOrderClickListener(CancelOrderDialog _owner) {
        super();
        owner = _owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.putExtra("OrderID",  owner.orderId);
        intent.putExtra("Status_ID", owner.statusId);
        // The spinner position indexes reasons.children directly. This relies on the adapter being
        // filled from reasons.children in the same order.
        intent.putExtra("Reason_ID",
                owner.reasons.children.get(owner.reasonSpinner.getSelectedItemPosition()).type);
        intent.putExtra("Comments", owner.commentsInput.getText().toString());
        // owner.context has to be a MainActivity; any other Context throws ClassCastException
        // here.
        MainActivity ma = (MainActivity) owner.context;
        // Здесь отправляем отказ от заказа...
        String mv = "";

        // The packet shape follows AppUtils.format. For any value other than "xml" or "json", mv
        // stays "".
        if(AppUtils.format.equals("xml")){
            // The comment text is escaped with AppUtils.escapeForFormat and becomes the element
            // body, followed by a space before the closing tag.
            mv =
                    "<mdv ver"+"=\""+"1"+"\" command"+"=\"break_order_cause\" orderid"+"=\""+owner.orderId+"\" statusid"+"=\""+owner.statusId+"\" reasonid"+"=\""+owner.reasons.children.get(owner.reasonSpinner.getSelectedItemPosition()).type+"\" >"
                            + AppUtils.escapeForFormat(owner.commentsInput.getText().toString()) + " </mdv>";
        }
        if(AppUtils.format.equals("json")){
            // Every value is quoted, including the integer status; for example, order 123, status
            // 4 and reason type 7 give { "cmd":"break_order_cause", "orderid":"123",
            // "statusid":"4", "reasonid":"7", "msg":"..." }.
            mv =
                    "{ \"cmd\":\"break_order_cause\", "
                            + "\"orderid\":\"" + owner.orderId + "\", ";
            mv +=
                    "\"statusid\":\"" + owner.statusId + "\", ";
            mv += "\"reasonid\":\"" + owner.reasons.children.get(owner.reasonSpinner.getSelectedItemPosition()).type + "\", ";
            mv +=
                    "\"msg\":\"" + AppUtils.escapeForFormat(owner.commentsInput.getText().toString()) + "\" ";
            mv += "}";
        }

        Boolean use_timer = true;
        // deadlineAfter(5) yields the current time plus 5000 ms.
        ma.sendXmlPacket(mv, use_timer, true, TimeUtil.deadlineAfter(5), false);
    }
}
