/*
 * Lists the stops of the current order's tariff, read from MainActivity.orderStore, one row per
 * stop. The constructor reads an optional font size offset from preferences. getCount shows no
 * rows while the order's state is one of the tariff's stopIds. getView fills each row with a
 * letter badge, the address lines and a comment. The context passed in must be a MainActivity.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solrato.iTaxi.driver.ExTextView;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.taxi068.R;

public final class StreetListAdapter extends BaseAdapter {
  public Context context = null;
  public LayoutInflater inflater = null;
  public int fontSizeDelta = 0;

  public StreetListAdapter(Activity context) {
	this.context = context;
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	try {
		// A non-numeric ShowTaxoFont throws NumberFormatException, which is logged, and the delta
		// stays 0.
		if (!prefs.getBoolean("UseDefConfigFonts", true))
			fontSizeDelta = Integer.parseInt(prefs.getString("ShowTaxoFont", "0"));
	} catch (Exception e) {
		android.util.Log.e("iTaxi1", e.getMessage());
	}
  }

  @Override
  public int getCount() {
	// Any failure, such as no current order or tariff, counts as zero rows. Example: if stateId
	// equals an entry of stopIds, the count is 0 even when stops holds three entries.
	try {
		
		// If the current order's state is in stopIds, no rows are shown.
		for (int i = 0; i < ((MainActivity)this.context).orderStore.currentOrder.tariff.stopIds.size(); ++i) {
			if (((MainActivity)this.context).orderStore.currentOrder.tariff.stopIds.get(i).equals(((MainActivity)this.context).orderStore.currentOrder.stateId)) return 0;
		}

	  return ((MainActivity)this.context).orderStore.currentOrder.tariff.stops.size();
	} catch (Exception e) {
		return 0;
	}
  }

  @Override
  public Object getItem(int i) {
	try {
		return ((MainActivity)this.context).orderStore.currentOrder.tariff.stops.get(i);
	} catch (Exception e) {
		return 0;
	}
  }

  @Override
  public long getItemId(int i) {
	// The position doubles as the row ID.
	return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
	try {
		ViewHolder vh = null;
		OrderStop stop = (OrderStop) getItem(i);
	  
		// Views are recycled: a reused row gets a fresh holder by looking its children up again.
		// The font delta is applied only when a row is inflated, so a recycled row is not enlarged
		// a second time.
		if (view == null) {
			vh = new ViewHolder();
			view = inflater.inflate(R.layout.item_street_unit, viewGroup, false);
			vh.first_street  = (ExTextView)view.findViewById(R.id.first_street);
			vh.second_street = (TextView)view.findViewById(R.id.second_street);
			vh.num_street    = (TextView)view.findViewById(R.id.num_street);
			vh.comment       = (TextView) view.findViewById(R.id.comment);

			vh.first_street.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh.first_street.getTextSize() + this.fontSizeDelta);
			vh.second_street.setTextSize(TypedValue.COMPLEX_UNIT_PX, vh.second_street.getTextSize() + this.fontSizeDelta);
		} else {
			vh = new ViewHolder();
			vh.first_street  = (ExTextView)view.findViewById(R.id.first_street);
			vh.second_street = (TextView)view.findViewById(R.id.second_street);
			vh.num_street    = (TextView)view.findViewById(R.id.num_street);
			vh.comment       = (TextView) view.findViewById(R.id.comment);
		}
	  
		// Positions 0 to 5 get the letters B to G; rows beyond that keep the badge text the view
		// already had.
		if (i == 0) vh.num_street.setText("B");
		if (i == 1) vh.num_street.setText("C");
		if (i == 2) vh.num_street.setText("D");
		if (i == 3) vh.num_street.setText("E");
		if (i == 4) vh.num_street.setText("F");
		if (i == 5) vh.num_street.setText("G");
		
		Drawable streetColor;
		
		// The last row gets the bottom background and every other row the center one. getCount is
		// called again here, so the stopIds check applies as well.
		if (i == this.getCount() - 1) {streetColor = this.context.getResources().getDrawable(R.drawable.street_botom_item, this.context.getTheme());
		} else  {streetColor = this.context.getResources().getDrawable(R.drawable.street_center_item, this.context.getTheme());
		}
	  
		// A stopEnd of 1 tints the badge with colorPrimary.
		if (stop.stopEnd == 1) { streetColor.setColorFilter(this.context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP); }

		vh.num_street.setBackground(streetColor);
	  
		// When homeId is 0, the first line shows fullAdr and the comment is shown as it is.
		// Otherwise street and house go on the first line, region and adminRegion on the second,
		// and a non-empty comment is prefixed with "/ ".
		if (stop.homeId == 0)  {
			vh.first_street.setText(stop.fullAdr);
			vh.second_street.setText("");
			vh.comment.setText(stop.comment);
		} else {
			vh.first_street.setText(stop.street+" "+stop.home);
			if (stop.comment.equals("")) {
				vh.second_street.setText(stop.region+" "+stop.adminRegion); //убираем / если нет коментария
				vh.comment.setText("");
			} else {
				vh.second_street.setText(stop.region+" "+stop.adminRegion);
				vh.comment.setText("/ "+stop.comment);
			}
		}
	
    } catch (Exception err) {
		// After an error the row may be only partly filled, but the view is still returned.
		android.util.Log.e("iTaxi_OrdStreet","ErrTaxo:"+err.getMessage());
	}
    return view;
  }
  
  /**
   * Holds a row's four text views; a new one is built on every getView call instead of being
   * stored on the view.
   */
  static class ViewHolder {
	ExTextView first_street;
	TextView second_street;
    TextView num_street;
    TextView comment;
  }
}
