/*
 * List adapter that shows ContactInfo entries from the list it is given, putting each entry's
 * phone in the org_name field and its email in the city field of an item_find_org_info row. Rows
 * are reused through convertView, and every item id is 0.
 */
package app.orders;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

public final class OrgInfoAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<Object> items;
	public LayoutInflater inflater ;

	public  OrgInfoAdapter(Context context,ArrayList<Object>  items) {
		super();
		this.context = context;
		this.items=items;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/* Делаем приведение типа из Context к TMainClassApp и получаем экземпляр класса TMainClassApp*/
		TMainClassApp currentApp=(TMainClassApp) this.context.getApplicationContext();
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
	View view=null;
	try{

		// A recycled row is reused; otherwise a new one is inflated with no parent.
		if (convertView == null)
		{ 
			view = inflater.inflate(R.layout.item_find_org_info, null);
		}
		else
		{
			view=convertView;
		}
		// Items must be ContactInfo; another type throws ClassCastException, which is logged, and
		// the row is returned unfilled.
		ContactInfo o =(ContactInfo)items.get(position);
		TextView textID=(TextView) view.findViewById(R.id.org_name_textView);
		textID.setText(o.phone);
		
		TextView textcity=(TextView) view.findViewById(R.id.city_textView);
		textcity.setText(o.email);
		
		return view;
	}
    catch(Exception ex)
    {
        Log.e("iTaxi_Org", "Ошибка "  +ex.getMessage());
    }
    return view;
}
}
