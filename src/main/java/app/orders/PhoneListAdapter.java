/*
 * Shows a list of ProfileFragment.PhoneItem entries as rows with the number and its type, reusing
 * convertView when the list recycles a row.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.taxi068.R;

public final class PhoneListAdapter extends BaseAdapter {
		public ArrayList<Object> phones;
		public LayoutInflater inflater;
		
		public PhoneListAdapter (Activity ctx, ArrayList<?> phonesList)
		{
			super();
			// Unchecked cast: every element must be a PhoneItem, because getView casts it outside
			// its try block and a wrong type throws there.
			phones = (ArrayList<Object>) phonesList;
			inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			Log.d("iTaxi_", "Count phone:"+phones.size());
		}
		
		@Override
		public int getCount() {
			return phones.size();
		}

		@Override
		public Object getItem(int position) { 
			return phones.get(position); }
		
		@Override
		public long getItemId(int position) { return 0; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ProfileFragment.PhoneItem item = (ProfileFragment.PhoneItem)phones.get(position);
			try	{
										
				// A recycled row keeps its layout and only gets new texts; errors while filling it
				// are logged, not thrown.
				if(view == null)	
					view = inflater.inflate(R.layout.item_pers_phone_info, null);					
				((TextView) view.findViewById(R.id.phone)).setText(item.number);
				((TextView) view.findViewById(R.id.type_phone)).setText(item.type);
				
			}catch (Exception ex){
				Log.d("iTaxi_", "Ошибка :"+ex.getMessage());
			}		
			return view;
		}
}
