/*
 * A list adapter that shows caller-owned OrderState2 entries as rows with a short timestamp and an
 * HTML body. Row views are reused, and a ViewHolder stored in each row's tag keeps the two
 * TextView lookups. Any failure while binding is logged and the row is returned unchanged.
 */
package app.orders;

import android.util.Log;
import android.app.Activity;
import android.content.Context;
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

import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

public final class MessageAdapter extends BaseAdapter
{
  public Context context;
  public LayoutInflater inflater;
  public ArrayList<Object> items;

  public final int getCount() {
    return items.size();
  }

  /**
   * Cached views stored in the row tag, so recycled rows skip findViewById.
   */
  public static final class ViewHolder
  {
    public TextView textView;
    public TextView timeView;
  }

  public final Object getItem(int paramInt) {
    return items.get(paramInt);
  }

  public final long getItemId(int paramInt) {
    return 0L;
  }

  public final View getView(int paramInt, View convertView, ViewGroup parent)
  {
    ViewHolder holder = null;
    try
    {
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_history_message_n2, null);
        holder = new ViewHolder();
        holder.timeView = ((TextView)convertView.findViewById(R.id.time_message));
        holder.textView = ((TextView)convertView.findViewById(R.id.text_message));
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder)convertView.getTag();
      }
      OrderState2 message = (OrderState2)items.get(paramInt);
      // createdAt is read as epoch milliseconds and shown as day.month hour:minute in the default
      // time zone.
      holder.timeView.setText(new SimpleDateFormat("dd.MM HH:mm").format(new Date(message.createdAt)));
      // The link movement method makes links in the HTML body tappable within the row.
      holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
      holder.textView.setText(Html.fromHtml(message.subtitle));
    }
    catch (Exception e)
    {
      Log.e("iTaxi_MessList", "Ошибка " + e.getMessage());
    }

    return convertView;
  }

  /**
   * The list is kept by reference, and the application object must be a TMainClassApp or the cast
   * throws.
   */
  public MessageAdapter(Activity activity, ArrayList<Object> inputItems) {
    this.context = activity;
    this.items = inputItems;
    this.inflater = ((LayoutInflater)activity.getSystemService("layout_inflater"));
    TMainClassApp applicationContext = (TMainClassApp)this.context.getApplicationContext();
  }
}
