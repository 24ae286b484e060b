/*
 * List adapter that shows CountryInfo entries as menu rows, each with a text label and an icon.
 * getView inflates item_main_menu only when no recycled view is offered, and caches the label and
 * icon views in a MenuAdapter.MenuViewHolder tag. It then fills them from the item at that
 * position.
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

public final class MainMenuAdapter2 extends BaseAdapter {
    public LayoutInflater inflater = null;
    public Context context = null;
    public ArrayList<CountryInfo> items = null;

    public MainMenuAdapter2(Context context, ArrayList<CountryInfo> items) {
        this.context = context;
        this.items = items;
        PreferenceManager.getDefaultSharedPreferences(this.context);
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CountryInfo item = this.items.get(position);
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_main_menu, null);
            final MenuAdapter.MenuViewHolder holder = new MenuAdapter.MenuViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.main_menu_textView);
            holder.icon = (ImageView) convertView.findViewById(R.id.Robot1_check);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER);
            convertView.setTag(holder);
        }
        final MenuAdapter.MenuViewHolder holder = (MenuAdapter.MenuViewHolder) convertView.getTag();
        try {
            // The icon is looked up by the drawable name held in item.icon; getIdentifier returns
            // 0 when no such drawable exists.
            int flagResId = this.context.getResources().getIdentifier(item.icon, "drawable", this.context.getPackageName());
            // Example: the name Chile with the prefix 56 gives Chile (56).
            String priceLabel = item.name + " (" + item.prefix + ")";
            holder.label.setText(priceLabel);
            holder.icon.setImageResource(flagResId);
        } catch (Exception ignored) {}
        return convertView;
    }
}
