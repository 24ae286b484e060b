/*
 * Binds a list of ListItemData entries to rows built from item_robot_orders_source. Each row shows
 * the entry's label and a switch that is on when typeCode is nonzero and not clickable. It also
 * shows the RobotConf17 note when priority is 0. Rows are recycled through a ViewHolder kept in
 * each view's tag.
 */
package app.orders;

import android.util.Log;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import solrato.iTaxi.taxi068.R;

public final class OrderSourceAdapter extends BaseAdapter {
    public ArrayList<Object> items;
    public LayoutInflater inflater;

    /**
     * Keeps the given list itself rather than a copy, so later changes to it show up in getCount
     * and getView; every element must be a ListItemData or getView's cast fails.
     */
    public OrderSourceAdapter(Activity activity, ArrayList arrayList) {
        Pattern.compile("<[^>]*?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        this.items = arrayList;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup adapterView) {
        try {

            ViewHolder holder;
            // A recycled view already carries its ViewHolder in the tag, so child lookups run only
            // for newly inflated rows; this needs every view handed back here to come from this
            // adapter.
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_robot_orders_source, null);
                holder = new ViewHolder();
                holder.EnableSwitch = (Switch) view.findViewById(R.id.EnableOrderSourxce);
                holder.Name = (TextView)  view.findViewById(R.id.OrderSourceName);
                holder.AllowEdit = (TextView)  view.findViewById(R.id.allow_edit);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ListItemData item = (ListItemData) this.items.get(i);
            // The switch only shows typeCode; with clicks turned off, tapping it does not change
            // it.
            holder.EnableSwitch.setClickable(false);

            if(item.typeCode == 0) {
                holder.EnableSwitch.setChecked(false);
            }
            else
            {
                holder.EnableSwitch.setChecked(true);
            }

                // Both branches set the text, because a recycled row would otherwise keep the
                // previous item's note.
                if(item.priority == 0) {

                    holder.AllowEdit.setText(R.string.RobotConf17);

                }
                else
                {
                    holder.AllowEdit.setText(null);
                }

            holder.Name.setText(item.label);

            } catch (Exception e) {
                // On an exception the row is returned as far as it was filled; if inflation itself
                // failed, view is still the null that was passed in.
                Log.e("iTaxi_OrdListS", "Ошибка :" + e.getMessage());
            }
        return view;
    }

    /**
     * Caches the three child views of a row so rebinding skips the findViewById lookups.
     */
    public static final class ViewHolder {
        public Switch EnableSwitch;
        public TextView Name;
        public TextView AllowEdit;
    }

}
