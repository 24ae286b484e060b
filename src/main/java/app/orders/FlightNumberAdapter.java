/*
 * Binds a list of AuthData records to rows of the flight_number_view layout for a list in
 * TFligthSchedule. The list passed in is stored by reference, so the adapter shows whatever the
 * caller's list holds at the next redraw.
 */
package app.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import solrato.iTaxi.driver.TFligthSchedule;
import solrato.iTaxi.taxi068.R;

public final class FlightNumberAdapter extends BaseAdapter {

	public ArrayList<AuthData> items; // массив объектов
	public LayoutInflater inflater; // что бы создавать вью из разметки

	/**
	 * The raw ArrayList is stored unchecked; getView casts each element to AuthData, so an element
	 * of any other type fails there with ClassCastException.
	 */
	public FlightNumberAdapter(TFligthSchedule c, ArrayList objects) {
		items = objects;
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Row ids are just positions, so they shift when items are inserted or removed.
		return position;
	}

	// пункт списка
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; all four text views are overwritten below, so no old
		// text is left behind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flight_number_view, parent, false);
		}

		// token, password, login and server fill the time, number, city and comment views, in that
		// order.
		AuthData p = (AuthData) getItem(position);

		((TextView) convertView.findViewById(R.id.TimeFligth)).setText(p.token);
		((TextView) convertView.findViewById(R.id.FligthNumber)).setText(p.password);
		((TextView) convertView.findViewById(R.id.FligthCity)).setText(p.login);
		((TextView) convertView.findViewById(R.id.FligthComment)).setText(p.server);

		return convertView;
	}

}
