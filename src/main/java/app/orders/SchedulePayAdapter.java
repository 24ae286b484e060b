/*
 * List adapter that shows ProfileFragment.RoyaltyItem entries, filling an item_schedule_pay row
 * with each item's rate, name and comment. It keeps a reference to the list it is given, so
 * changes to that list show after notifyDataSetChanged is called; every item id is 0.
 */
package app.orders;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.taxi068.R;

public final class SchedulePayAdapter extends BaseAdapter {

    public ArrayList<Object> items;
    public LayoutInflater inflater;

    /**
     * The raw ArrayList is taken unchecked; each element must be a RoyaltyItem.
     */
    public SchedulePayAdapter(Activity act, ArrayList sResults) {
        this.items = sResults;

        inflater = (LayoutInflater)act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // The cast sits outside the try, so a wrong element type throws from getView instead of
        // being logged.
        ProfileFragment.RoyaltyItem o =(ProfileFragment.RoyaltyItem)items.get(position);
        try {
            if (view == null) 
            {
                // A new row is inflated with no parent only when there is no recycled one.
                view = inflater.inflate(R.layout.item_schedule_pay, null);
            }           

                TextView textView =(TextView) view.findViewById(R.id.text_money);
                // Concatenating with "" turns rate into its string form, whatever its type.
                textView.setText(""+((ProfileFragment.RoyaltyItem)o).rate);;

                TextView textViewName =(TextView) view.findViewById(R.id.text_name);
                textViewName.setText(((ProfileFragment.RoyaltyItem)o).name);

                TextView textViewComment =(TextView) view.findViewById(R.id.text_comment);
                textViewComment.setText(((ProfileFragment.RoyaltyItem)o).comment);

        } catch (Exception ex) {
            Log.e("iTaxi_", "Ошибка :"  +ex.getMessage());
        }
        return view;
    }


}
