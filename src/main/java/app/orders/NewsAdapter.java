/*
 * A list adapter that shows caller-owned OrderState2 news entries in the same row layout as
 * messages: a short timestamp and an HTML body with tappable links. Rows are recycled, and a
 * NewsViewHolder stored in each row's tag keeps the TextView lookups. Any failure while binding is
 * logged and the row is returned as it stands.
 */
package app.orders;

import android.util.Log;
import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import solrato.iTaxi.taxi068.R;

public final class NewsAdapter extends BaseAdapter
{
  public LayoutInflater inflater;
  public ArrayList<Object> items;

  public final int getCount() {
    return items.size();
  }

  public final Object getItem(int paramInt) {
    return items.get(paramInt);
  }

  public final long getItemId(int paramInt) {
    return 0L;
  }

  public final View getView(int paramInt, View convertView, ViewGroup parent) {
    NewsViewHolder holder = null;
    try {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_history_message_n2, null);
        holder = new NewsViewHolder();
        holder.timeView = ((TextView)convertView.findViewById(R.id.time_message));
        holder.textView = ((TextView)convertView.findViewById(R.id.text_message));
        convertView.setTag(holder);
      } else {
        holder = (NewsViewHolder)convertView.getTag();
      }
      // Entries must be OrderState2; createdAt is taken as epoch milliseconds for the time line.
      OrderState2 message = (OrderState2)items.get(paramInt);
      holder.timeView.setText(new SimpleDateFormat("dd.MM HH:mm").format(new Date(message.createdAt)));

      holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
      holder.textView.setText(Html.fromHtml(message.subtitle));
    } catch (Exception ex) {
      Log.e("iTaxi_", "Ошибка :" + ex.getMessage());
    }
    return convertView;
  }

  /**
   * The news list is kept by reference, so later changes to it appear after notifyDataSetChanged.
   */
  public NewsAdapter(Activity activity, ArrayList<Object> newsList)
  {
    Pattern.compile("<[^>]*?>", 34);
    this.items = newsList;
    this.inflater = ((LayoutInflater)activity.getSystemService("layout_inflater"));
  }

  /**
   * Cached row views, so recycled rows skip findViewById.
   */
  public static final class NewsViewHolder
  {
    public TextView textView;
    public TextView timeView;
  }
}
