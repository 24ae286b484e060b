/*
 * Shows OrderData2 entries as two-line tariff rows, using TariffViewHolder so a recycled row skips
 * its findViewById lookups. The caller's list is kept by reference, so the rows reflect its
 * current contents at each redraw.
 */
package app.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.taxi068.R;

public final class TariffAdapter extends BaseAdapter {

	// массив объектов
	public ArrayList<OrderData2> items;
	public LayoutInflater inflater;

	public TariffAdapter(Context context, ArrayList<OrderData2> products) {
		items = products;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// кол-во элементов
	@Override
	public int getCount() {
		return items.size();
	}

	// элемент по позиции
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	// id по позиции
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	// пункт списка
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// используем созданные, но не используемые view
		View view = convertView;
		TariffViewHolder holder;

		final OrderData2 p = items.get(position);

		// A new row is inflated without a parent and its holder is stored in the view tag; later
		// reuse reads the holder back from that tag, so nothing else may replace the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_board_tariff, null);
			holder = new TariffViewHolder();
			holder.firstLine = view.findViewById(R.id.trf_info1);
			holder.secondLine = view.findViewById(R.id.trf_info2);
			view.setTag(holder);
		} else
			holder = (TariffViewHolder) view.getTag();

		try {
			// title goes to the first line and text to the second.
			holder.firstLine.setText(p.title);
			holder.secondLine.setText(p.text);
		} catch (Exception e) {
		}

		return view;
	}

	/**
	 * Ячейка тарифа: две строки текста.
	 */
	public static final class TariffViewHolder {
		public TextView firstLine;
		public TextView secondLine;
	}
}
