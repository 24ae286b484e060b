/*
 * Dialog button handler that parses the typed text as a double into a new TaxiOrder, together with
 * the ID int from the args. It stores the order in MainActivity.orderStore under the OrderID
 * string, then refreshes the order list, refills equipList and updates the current order view.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import app.orders.TaxiOrder;

public final class OrderPriceConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final Bundle args;

    public OrderPriceConfirmListener(Bundle extras, EditText dlgInput, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.input = dlgInput;
        this.args = extras;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        TaxiOrder ratingOrder = new TaxiOrder();
        String inputValue = this.input.getText().toString();
        ratingOrder.orderId = this.args.getInt("ID");
        // Text that is not a number closes dialog 0x21 and returns before anything is stored or
        // refreshed.
        try {
            ratingOrder.latitude = Double.parseDouble(inputValue);
        } catch (NumberFormatException e) {
            dialog.cancel();
            this.activity.removeDialog(0x21);
            return;
        }
        this.activity.orderStore.upsertEntry(this.args.getString("OrderID"), ratingOrder);
        this.activity.orderStore.notifyChanged();
        this.activity.sendUpdateListOrdersMessage();
        dialog.cancel();
        this.activity.removeDialog(0x21);
        // equipList is cleared before fillOrderRows refills it, so rows from the previous order do
        // not linger.
        this.activity.equipList.clear();
        this.activity.orderStore.fillOrderRows(this.args.getString("OrderID"), this.activity.equipList);
        this.activity.currentOrderHolder.notifyDataSetChanged();
    }
}
