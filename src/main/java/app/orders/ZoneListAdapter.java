/*
 * Fills a list of zones with one row per FareDetails item, reusing row views through a
 * ZoneViewHolder stored as the view tag. The constructor reads two preference flags once. getView
 * then sets three HTML-parsed texts, collapses the counter columns those flags switch off, and
 * tints the zone line by the item's discount.
 */
package app.orders;

import android.util.Log;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.driver.ExTextView;
import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

public final class ZoneListAdapter extends BaseAdapter {

    public Context context;
    /**
     * Declared as Object, but getView casts each item to FareDetails; any other type makes that
     * row's binding fail with only a log entry.
     */
    public ArrayList<Object> items;
    public LayoutInflater inflater;
	public Boolean hideCarsCounter = false;
	public Boolean hideOrdersCounter = false;

    public ZoneListAdapter(Activity context, ArrayList<Object> objects) {
        this.context = context;
        this.items = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		SettingsManager session = ((TMainClassApp) this.context.getApplicationContext()).session;
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

		// Only a stored 1 hides a column; any other value, or no value, keeps it. The flags are
		// read only here, so a change needs a new adapter.
		if (prefs.getInt("is_NotShowCarsCounter", 0) == 1) hideCarsCounter = true;
		if (prefs.getInt("is_NotShowOrdersCounter", 0) == 1) hideOrdersCounter = true;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

	public static final class ZoneViewHolder {
        public TextView titleView;
		public TextView    subtitleView;
        public ExTextView detailView;
		public LinearLayout zoneLine;
		public LinearLayout col1Layout;
		public LinearLayout col2Layout;
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        try {
            ZoneViewHolder holder;
            // A null convertView means no recycled row, so the layout is inflated and its views
            // are cached in the tag. Otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_zones_list, parent, false);

                holder = new ZoneViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_work_smena1);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.item_work_smena2);
                holder.detailView = (ExTextView) convertView.findViewById(R.id.item_work_smena3);
				holder.zoneLine = (LinearLayout) convertView.findViewById(R.id.item_zones_line);
				holder.col1Layout = (LinearLayout) convertView.findViewById(R.id.col1);
				holder.col2Layout = (LinearLayout) convertView.findViewById(R.id.col2);

                convertView.setTag(holder);
            } else {
                holder = (ZoneViewHolder) convertView.getTag();
            }

            // The texts come from currency, comment and note, parsed as HTML. A discount of
            // exactly 0 leaves the zone line transparent; any other value tints it with the system
            // secondary-text colour.
            FareDetails rem = (FareDetails) getItem(position);
            holder.titleView.setText(Html.fromHtml(rem.currency));
			holder.subtitleView.setText(Html.fromHtml(rem.comment));
			holder.detailView.setText(Html.fromHtml(rem.note));

			// Collapse the counter columns that are switched off in the settings
			if (hideCarsCounter) {

				// A zero width with no weight gives the column no space. The params stay on
				// recycled views, which is consistent only because the flags never change after
				// construction.
				LinearLayout.LayoutParams col1Params = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				holder.col1Layout.setLayoutParams(col1Params);
			}


			if (hideOrdersCounter) {
				LinearLayout.LayoutParams col2Params = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.MATCH_PARENT);
				holder.col2Layout.setLayoutParams(col2Params);
			}

			// Цвет зоны
			if (rem.discount == 0)
				holder.zoneLine.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			else
				holder.zoneLine.setBackgroundColor(context.getResources().getColor(android.R.color.secondary_text_light_nodisable));

        } catch(Exception ex) {
            // Any exception is only logged, and the row is returned partly filled.
            Log.e("iTaxi_", " Ошибка " + ex.getMessage());
        }
        return convertView;
    }

}
