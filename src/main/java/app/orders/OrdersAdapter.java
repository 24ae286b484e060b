/*
 * Feeds order rows to a list view, one OrderState per row. Each row shows the order's creation
 * time, the text its status code maps to in the application's data store, and its HTML message.
 * Rows reuse inflated views through an OrderViewHolder kept in the view's tag. Before the message
 * is rendered, each ShowTxtStatus block whose Status list lacks the current status code is
 * replaced with "[...]". Blocks that match stay in place for Html.fromHtml.
 */
package app.orders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

public final class OrdersAdapter extends BaseAdapter
{

    public Context context;
    public ArrayList<OrderState> items;
    public LayoutInflater inflater;
    public solrato.iTaxi.driver.OrderManager statusProvider = null;
    public int selectedId;

    /**Конструктор*/
    public OrdersAdapter(Context context, ArrayList<OrderState> items)
    {
        // the compiled pattern is not kept
        Pattern.compile("<[^>]*?>", 34);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The application context must be the app's main application class, because its data store
        // supplies the status text for each row.
        statusProvider = ((TMainClassApp) this.context.getApplicationContext()).dataStore;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0, so the list has no stable ids.
        return 0;
    }

    /**Пункт списка*/
    public View getView(final int position, View view, ViewGroup parent)
    {
        try
        {
            OrderViewHolder holder;
            // Child views are inflated and looked up only for a new row, since a recycled view
            // already carries its holder in its tag.
            if (view == null)
            {
                view = inflater.inflate(R.layout.item_history_message_n1, null);
                holder = new OrderViewHolder();
                holder.timeView = view.findViewById(R.id.time_message);
                holder.timeView.setTypeface(holder.timeView.getTypeface(), Typeface.BOLD);
                holder.statusView = view.findViewById(R.id.status_message);
                holder.textView = view.findViewById(R.id.text_message);
                holder.textView.setMaxLines(5);
                view.setTag(holder);
            }
            holder = (OrderViewHolder) view.getTag();
            OrderState o = items.get(position);
            if (o == null)
            {
                return null;
            }
            SimpleDateFormat format = new SimpleDateFormat("dd.MM HH:mm");
            holder.timeView.setText(format.format(new Date(o.tariff.createdTime)));
            holder.statusView.setText(statusProvider.getStatusText(o.tariff.statusCode));
            String s = "";

            s = o.tariff.messageHtml;

            int st = 0;
            int ind;

            // Each pass handles one tag. Take status 3 and <ShowTxtStatus
            // Status="1,2">Call</ShowTxtStatus>: the list 1,2 has no 3, so the whole block becomes
            // [...]. With Status="3" the block would stay.
            ind = s.indexOf("<ShowTxtStatus", st);
            while (ind != -1)
            {
                // Skips the seven characters of Status= plus the opening quote, then reads up to
                // the next quote. The value must therefore be quoted directly after the equals
                // sign.
                st = s.indexOf("Status=", ind) + 8;
                int fin = s.indexOf("\"", st);
                String[] ar = s.substring(st, fin).split(",");
                Boolean fl = false;
                for (int j = 0; j < ar.length; j++)
                {
                    // A value that is not an integer throws here. The catch below only logs it,
                    // and the row keeps whatever text it showed before.
                    if (Integer.parseInt(ar[j]) == o.tariff.statusCode)
                    {
                        fl = true;
                        break;
                    }
                }
                if (fl == false)
                {
                    //Вобщем на данном этапе нужно убрать текст интелектуального поля
                    st = s.indexOf("</ShowTxtStatus>", ind);
                    // 16 is the length of </ShowTxtStatus>, so the cut ends just after the closing
                    // tag.
                    fin = st + 16;
                    String q = s.substring(0, ind);
                    q += "[...]";
                    q += s.substring(fin, s.length());
                    s = q;
                }
                // Searching again from one past the current start skips a kept tag. After a cut,
                // it finds the next tag in the shortened string.
                ind++;
                ind = s.indexOf("<ShowTxtStatus", ind);
            }
            holder.textView.setText(Html.fromHtml(s));
        } catch (Exception e)
        {
            Log.e("iTaxi_", "TAdapterOrdersList " + e.getMessage());
        }
        return view;
    }

    public static final class OrderViewHolder
    {
        public TextView timeView;
        public TextView statusView;
        public TextView textView;

    }

}
