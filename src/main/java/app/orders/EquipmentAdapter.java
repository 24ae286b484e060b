/*
 * A list adapter that shows a caller-owned list of TaxiOrder entries as optional-equipment rows,
 * each with a label, a check box and an amount shown either as a button or as plain text. getView
 * binds the entry at a position and picks which controls are enabled and visible from its cost,
 * quantity, status, hours and latitude fields. The check box writes hours back into the shared
 * entry, and the button hands the entry to a MainActivity dialog. Since the list is held by
 * reference, the caller's changes appear after notifyDataSetChanged.
 */
package app.orders;

import android.util.Log;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

public final class EquipmentAdapter extends BaseAdapter
{
  public LayoutInflater inflater;
  public ArrayList<Object> items;
  public Context context;

  /**
   * The context is kept because clickListener casts it to MainActivity, so a button tap works only
   * when the adapter was built with that activity.
   */
  public EquipmentAdapter(Context paramContext, ArrayList<Object> inputItems)
  {
    this.context = paramContext;
    this.items = inputItems;
    this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
  }

  public final int getCount()
  {
    return this.items.size();
  }

  public final Object getItem(int paramInt)
  {
    return this.items.get(paramInt);
  }

  public final long getItemId(int paramInt)
  {
    return 0L;
  }

  public final View getView(int paramInt, View convertView, ViewGroup parent)
  {
    try
    {
      // Every entry must be a TaxiOrder; any failed cast or lookup is caught and logged below, and
      // the row is returned as it stands.
      TaxiOrder localSOrderItem = (TaxiOrder)this.items.get(paramInt);

      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.item_opt_equip, null);
      }
      convertView.setTag(Integer.valueOf(paramInt));
      TextView label = (TextView)convertView.findViewById(R.id.textEquip);
      TextView amountLabel = (TextView)convertView.findViewById(R.id.moneyEquipText);
      Button editButton = (Button)convertView.findViewById(R.id.moneyEquip);
      CheckBox enabledCheck = (CheckBox)convertView.findViewById(R.id.enableEquip);

      // Both controls carry the entry itself, so their listeners find the item from the tapped
      // view rather than from the position.
      enabledCheck.setTag(localSOrderItem);
      editButton.setTag(localSOrderItem);
      label.setText(localSOrderItem.orderName);
      editButton.setText(""+localSOrderItem.latitude);
      amountLabel.setText(""+localSOrderItem.latitude);
      // The enabled state set in this block feeds only the visibility test below; the hours check
      // afterwards sets the button's final enabled state.
      editButton.setEnabled(false);

      // Case table: cost 1 or any quantity other than 1 locks the check box. Only cost not 1 with
      // quantity 1 unlocks it, and status 1 then also enables the button; e.g. cost 0, quantity 1,
      // status 1 gives both enabled.
      if (localSOrderItem.cost == 1) {
        enabledCheck.setEnabled(false);
      }
      else if (localSOrderItem.quantity != 1) {
        enabledCheck.setEnabled(false);
      } else {
        enabledCheck.setEnabled(true);

        if (localSOrderItem.status == 1)
          editButton.setEnabled(true);
      }
      // Zero-sized layout params collapse both amount widgets; e.g. latitude 0.0 with status 0
      // hides them, while a non-zero latitude always shows one of the two.
      if ((localSOrderItem.latitude == 0.0D) && (!editButton.isEnabled())) {
        editButton.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        amountLabel.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
      } else {
        this.context.getResources().getDimension(R.dimen.opt_equip_edit_money);

        // Items with status 1 and quantity 1 show the button; others show the plain label.
        if ((localSOrderItem.status == 1) && (localSOrderItem.quantity == 1)) {
          amountLabel.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
          editButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
          editButton.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
          amountLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
      }if (localSOrderItem.hours == 1) {
        enabledCheck.setChecked(true);
        label.setTypeface(null, 1);
        editButton.setEnabled(true);
      } else {
        enabledCheck.setChecked(false);
        label.setTypeface(null, 0);
        editButton.setEnabled(false);
      }
      // A fresh listener is set on each bind and reads the entry from the box's tag, so a recycled
      // row writes only to the entry it now shows, storing 1 or 0 in hours and asking the list to
      // redraw.
      enabledCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          TaxiOrder order = (TaxiOrder)buttonView.getTag();
          EquipmentAdapter.this.notifyDataSetChanged();
          order.hours = buttonView.isChecked() ? 1 : 0;
        }
      });
      editButton.setOnClickListener(this.clickListener);
    }
    catch (Exception localException)
    {
      Log.e("iTaxi_Equip", "Ошибка 111" + localException.getMessage());
    }

    return convertView;
  }

  /**
   * One listener is shared by all rows. It sends the entry's name, its latitude under the key
   * Money and its orderId to dialog 33, along with the client code of the current order, so
   * orderStore.currentOrder and its tariff must be set when a button is tapped.
   */
  public View.OnClickListener clickListener = new View.OnClickListener() {
    public final void onClick(View view) {
      TaxiOrder order = (TaxiOrder)view.getTag();
      MainActivity mainActivity = (MainActivity)EquipmentAdapter.this.context;
      Bundle bundle = new Bundle();
      bundle.putString("Name", order.orderName);
      bundle.putDouble("Money", order.latitude);
      bundle.putInt("ID", order.orderId);
      bundle.putString("OrderID", mainActivity.orderStore.currentOrder.tariff.clientCode);
      mainActivity.showDialog(33, bundle);
    }
  };
}
