/*
 * Supplies list rows for a list of RouteData, each showing the item's from text and an on or off
 * check icon. Rows are inflated once and reused, with a MainMenuList.ViewHolder kept in the view
 * tag so later calls skip the findViewById lookups.
 */
package app.orders;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.taxi068.R;

public final class MainMenuAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	
	/**
	 * Held by reference, so changes the caller makes to the list appear after
	 * notifyDataSetChanged.
	 */
	public ArrayList<RouteData> items;
	public Context context;
	
	
	public MainMenuAdapter(Context ctx, ArrayList<RouteData> data) {
		
		context = ctx;		
		items = data;
		
		PreferenceManager.getDefaultSharedPreferences(ctx);
		
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		
		return items.size();
	}
	
	public Object getItem(int position)
	{
		return items.get(position);
	}
	
	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	public View getView(int position, View itemView, ViewGroup parent)
	{
		RouteData item = items.get(position);
		if(itemView == null)
		{
			itemView = inflater.inflate(R.layout.item_main_menu, null);
			
			MainMenuList.ViewHolder holder = new MainMenuList.ViewHolder();
			holder.iconPref = (ImageView) itemView.findViewById(R.id.Robot1_check);
	        holder.from = (TextView) itemView.findViewById(R.id.main_menu_textView);
			itemView.setTag(holder);
		}
		
		MainMenuList.ViewHolder holder = (MainMenuList.ViewHolder) itemView.getTag();
		try	{
			
	        holder.from.setText(item.from);
	        
	        // Clears any bitmap left in a recycled row before the icon is set; count equal to 1
	        // gives check_on, and any other value, such as 0 or 2, gives check_off.
	        holder.iconPref.setImageBitmap(null);        
	        if(item.count==1)
	        	holder.iconPref.setImageResource(R.drawable.check_on);	        
	        else
	        	holder.iconPref.setImageResource(R.drawable.check_off);
			
		}catch (Exception ex){
			
		}
		return itemView;
	}
	

	
}
