/*
 * Backs a ListView of zone change history: each ZoneChangeInfo becomes one row showing its time
 * range, length, who and name. getView reuses recycled rows through a ZoneViewHolder stored as the
 * view tag.
 */
package app.orders;

import android.util.Log;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.taxi068.R;

public final class ZoneChangeAdapter extends BaseAdapter {
    public ArrayList<ZoneChangeInfo> zoneItems = null;
    public LayoutInflater inflater = null;

    @Override
    public final int getCount() {
        return this.zoneItems.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.zoneItems.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View recycled, ViewGroup viewGroup) {
        try {
            ZoneViewHolder holder = null;
            // A new row is inflated and its four text views are looked up once; recycled rows get
            // them back from the tag, which avoids repeated findViewById calls.
            if (recycled == null) {
                recycled = this.inflater.inflate(R.layout.item_history_zone_change, null);
                holder = new ZoneViewHolder();
                holder.timeZonesText = recycled.findViewById(R.id.time_zones);
                holder.timeLenText = recycled.findViewById(R.id.time_len);
                holder.whoText = recycled.findViewById(R.id.who);
                holder.nameText = recycled.findViewById(R.id.name);
                recycled.setTag(holder);
            } else {
                holder = (ZoneViewHolder) recycled.getTag();
            }
            ZoneChangeInfo vh = this.zoneItems.get(position);
            // Example: timeStart "10:00" and timeStop "10:30" show as "10:00 - 10:30".
            holder.timeZonesText.setText(vh.timeStart + " - " + vh.timeStop);
            holder.timeLenText.setText(vh.zoneLength);
            holder.whoText.setText(vh.who);
            holder.nameText.setText(vh.name);
        }
        catch (Exception e) {
            // Any binding error is logged and the row is returned as it is, possibly still showing
            // text from its previous use.
            Log.e("iTaxi_HZC", "Ошибка :" + e.getMessage());
        }

        return recycled;
    }

    public ZoneChangeAdapter(Activity activity, ArrayList arrayList) {
        this.zoneItems = arrayList;
        // The inflater comes from the layout_inflater system service of the given activity.
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    public static final class ZoneViewHolder {
        public TextView timeLenText;
        public TextView nameText;
        public TextView timeZonesText;
        public TextView whoText;
    }
}
