/*
 * Binds a list of orders to a RecyclerView, in which each item is either an order card (pageSize
 * 1) or a sort-toggle row (pageSize 2). getItemViewType passes pageSize to onCreateViewHolder,
 * which inflates the matching layout and wraps it in an OrderViewHolder with its own
 * ItemClickListener. onBindViewHolder fills the card from the order's fields and tints its tag
 * backgrounds from colour ints. It also starts an ImageLoadTask for the client photo. The order
 * field rowCount is shared state for the photo: 0 means not requested, 1 means loading and 2 means
 * loaded, and the task writes 2 back and refreshes the whole list. A click either asks
 * MainActivity for the order's details or flips the app's sort flag and reloads the list.
 */
package app.orders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.analytics.DurationFormatter;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

public final class OrderListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<Object> items;
    public SettingsManager settings = null;
    public   SharedPreferences preferences = null;  //   Установки приложения

    /**
     * Converts a colour int to a string that Color.parseColor accepts, left-padding the hex digits
     * to six. For example, 0xFF gives "ff" and then "#0000ff". A negative value such as -1 already
     * has eight hex digits, giving "#ffffffff", which parseColor reads as ARGB.
     */
    public static String toHexColor(int rgb) {
        String red   = Integer.toHexString(rgb);
        while (red.length() < 6)
            red = "0" + red;

        return "#" + red;
    }

    /**
     * The view type is the order's pageSize, so onCreateViewHolder receives 1 or 2 in its
     * parameter named position.
     */
    @Override
    public int getItemViewType(int position) {
        Order order = (Order) items.get(position);
        return order.pageSize;
    }



    /**
     * Views are recycled, so every branch sets or resets each property it touches; otherwise
     * colours, visibility or images from an earlier order would remain.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Order order = (Order) items.get(position);
        OrderViewHolder p_holder = (OrderViewHolder) holder;
        //  Проверяем тему отображения
        int nThemeIndex = Integer.parseInt(preferences.getString("UseInthernalTheme", "0"));
        // The holder's listener is reused across positions, so it is pointed at the position now
        // being bound.
        if (p_holder.clickListener!=null)
            p_holder.clickListener.position=position;
        try
        {
            String sshTime="";
            // Time colour is set only for orders with updatedAt > 0 and count 0 or 1: green when
            // timeStamp is later than createdAt, red otherwise. In every other case the time view
            // copies streetInfo's colours, which undoes any green or red left over from a recycled
            // view.
            if (order.pageSize== 1)
            {
                if(order.updatedAt>0) {
                    if((order.count==0)||(order.count ==1)){
                        if(order.timeStamp> order.createdAt){
                            p_holder.timeInfo.setTextColor(Color.GREEN);
                        }else{
                            p_holder.timeInfo.setTextColor(Color.RED);
                        }}else{
                        p_holder.timeInfo.setTextColor(p_holder.streetInfo.getTextColors());
                    }}else{
                    p_holder.timeInfo.setTextColor(p_holder.streetInfo.getTextColors());}

                // For count 1, the text is the remaining time (timeStamp minus now, formatted as
                // hours and minutes) followed by "(C)". When listShowTimeOrder is 1, the clock
                // time HH:mm of timeStamp replaces it.
                if(order.count ==1){
                    new TimeUtil();
                    sshTime=
                            DurationFormatter.formatHoursMinutes(order.timeStamp- System.currentTimeMillis())
                                    +"(C)";
                    if (settings.listShowTimeOrder ==1){sshTime=
                            new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(order.timeStamp))+ "(C)";}
                }

                // Count 0 follows the same rule as count 1 but without the "(C)" suffix. Count 2
                // shows the urgent string instead, and any other count leaves the time text empty.
                if  (order.count ==0)
                {
                    new TimeUtil();
                    sshTime=
                        DurationFormatter.formatHoursMinutes(order.timeStamp- System.currentTimeMillis());
                    if (settings.listShowTimeOrder ==1){sshTime=
                            new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date(order.timeStamp));}
                }

                if  (order.count ==2)
                {sshTime= context.getResources().getString(R.string.urgent);}

                // The three tag views show zoneLabel, zoneColor and zoneStatus. Their backgrounds
                // are tinted from zoneId, zoneIndex and zoneRank respectively, and -1 in any of
                // these means the theme's highlight colour is used instead.
                p_holder.shortParam1.setText(order.zoneLabel);
                Drawable d = context.getResources().getDrawable(R.drawable.item_order_short_info_bkg_top, context.getTheme());

                // value is the theme's colorControlHighlight, or 0 if the theme lacks it. It is
                // multiplied onto any tag whose colour field is -1.
                int value=getHighlightColor(context);
                // An exception anywhere in the tag and comment section is logged here, so the
                // photo, card colour and remaining texts below are still bound.
                try {
                    // SRC_ATOP paints the given colour over the drawable's shape, while MULTIPLY
                    // (used for the third tag and the comment badges) blends it with the
                    // drawable's own colours.
                    if (order.zoneId != -1) {
                        d.setColorFilter(Color.parseColor(toHexColor(order.zoneId)), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        d.setColorFilter(value, PorterDuff.Mode.MULTIPLY);

                    }
                    p_holder.shortParam1.setBackground(d);
                    p_holder.shortParam2.setText(order.zoneColor);

                    Drawable d1 = context.getResources().getDrawable(R.drawable.item_order_short_info_bkg_top, context.getTheme());
                    if (order.zoneIndex != -1) {
                        d1.setColorFilter(Color.parseColor(toHexColor(order.zoneIndex)), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        d1.setColorFilter(value, PorterDuff.Mode.MULTIPLY);
                    }
                    p_holder.shortParam2.setBackground(d1);
                    p_holder.shortParam3.setText(order.zoneStatus);

                    Drawable d2 = context.getResources().getDrawable(R.drawable.item_order_short_info_bkg_top, context.getTheme());
                    if (order.zoneRank != -1) {
                        d2.setColorFilter(Color.parseColor(toHexColor(order.zoneRank)), PorterDuff.Mode.MULTIPLY);
                    } else {
                        d2.setColorFilter(value, PorterDuff.Mode.MULTIPLY);
                    }
                    p_holder.shortParam3.setBackground(d2);

                    // The preference UseInthernalTheme, when parsed as 1, switches the tag text to
                    // black; other values leave the layout's text colour as it is.
                    if (nThemeIndex ==1)
                    {
                        p_holder.shortParam1.setTextColor(Color.BLACK);
                        p_holder.shortParam2.setTextColor(Color.BLACK);
                        p_holder.shortParam3.setTextColor(Color.BLACK);
                    }
                    // The extra-comment views exist only in some layouts, hence the null check. A
                    // non-empty mapNote gets a badge tinted from menuIndex, and a menuIndex of -1
                    // drops the background.
                    if (p_holder.extraComment1 != null) {
                        p_holder.extraComment1.setText(order.mapNote);
                        if (!order.mapNote.equals("")) {
                            Drawable d3 = context.getResources().getDrawable(R.drawable.item_order_short_info_bkg_top, context.getTheme());
                            if (order.menuIndex != -1) {
                                d3.setColorFilter(Color.parseColor(toHexColor(order.menuIndex)), PorterDuff.Mode.MULTIPLY);
                                if (nThemeIndex ==1){p_holder.extraComment1.setTextColor(Color.BLACK);}
                            } else {
                                // With no colour, the badge has no background, and under theme 1
                                // the text is green so that it still shows.
                                d3 = null;
                                if (nThemeIndex ==1){p_holder.extraComment1.setTextColor(Color.GREEN);}
                            }
                            p_holder.extraComment1.setBackground(d3);
                        } else {

                            p_holder.extraComment1.setBackground(null);
                        }
                    }
                    // Same rule as above for mapLabel with colour menuId, except that the fallback
                    // text colour under theme 1 is white.
                    if (p_holder.extraComment2 != null) {
                        p_holder.extraComment2.setText(order.mapLabel);
                        if (!order.mapLabel.equals("")) {
                            Drawable d3 = context.getResources().getDrawable(R.drawable.item_order_short_info_bkg_top, context.getTheme());
                            if (order.menuId != -1) {
                                d3.setColorFilter(Color.parseColor(toHexColor(order.menuId)), PorterDuff.Mode.MULTIPLY);
                                if (nThemeIndex ==1){p_holder.extraComment2.setTextColor(Color.BLACK);}
                            } else {
                                d3 = null;
                                if (nThemeIndex ==1){p_holder.extraComment2.setTextColor(Color.WHITE);}
                            }
                            p_holder.extraComment2.setBackground(d3);
                        } else {
                            p_holder.extraComment2.setBackground(null);
                        }
                    }
                    // An empty menuText collapses the line to zero height rather than clearing it,
                    // so any old text stays hidden. Non-empty text gets wrap-content height with
                    // 3-pixel margins and padding.
                    if (order.menuText.equals("")) {
                        p_holder.extraComment2Line1.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, 0));

                    } else {
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(3, 3, 3, 3);
                        p_holder.extraComment2Line1.setLayoutParams(params);
                        p_holder.extraComment2Line1.setPadding(3, 3, 3, 3);
                        p_holder.extraComment2Line1.setText(order.menuText);

                    }
                    // Same collapse-or-show rule for menuHint in the second line.
                    if (order.menuHint.equals("")) {
                        p_holder.extraComment2Line2.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, 0));
                    } else {
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(3, 3, 3, 3);
                        p_holder.extraComment2Line2.setLayoutParams(params);
                        p_holder.extraComment2Line2.setPadding(3, 3, 3, 3);
                        p_holder.extraComment2Line2.setText(order.menuHint);
                    }


                } catch (Exception exc) {
                    Log.d("iTaxi_ListOrder", exc.getMessage());
                }
                // The photo URL is rowSubtext. When rowCount is 0, a download starts and rowCount
                // is set to 1 at once, so later binds of the same order do not start another
                // download. While the download is at 1, the placeholder shows.
                if (!order.rowSubtext.equals("")) {
                    if (order.rowCount == 0) {
                        new ImageLoadTask(position).execute(new String[]{order.rowSubtext});
                        order.rowCount = 1;
                    } else if (order.rowCount == 2) {
                        p_holder.clientPhoto.setImageBitmap(order.rowIcon);
                    } else {
                        p_holder.clientPhoto.setImageResource(R.drawable.profile);
                    }
                } else {
                    p_holder.clientPhoto.setImageResource(R.drawable.profile);
                }
                //                       Фон карточки
                int nColor = order.menuRank;
                // menuRank -1 restores default_card_color, which onCreateViewHolder captured from
                // the inflated card.
                if (nColor != -1) {
                    p_holder.cardView.setCardBackgroundColor(Color.parseColor(toHexColor(nColor)));
                } else {
                    p_holder.cardView.setCardBackgroundColor(default_card_color);
                }
                //                     Имя клиента
                if (p_holder.clientName != null) {
                    p_holder.clientName.setText(Html.fromHtml(order.rowText));
                }
                //                    Метки

                if (p_holder.goodOrder != null) {
                    // An empty mapUrl hides the label and clears its text; mapTitle below follows
                    // the same rule for badOrder.
                    if (order.mapUrl.equals("")) {
                        p_holder.goodOrder.setVisibility(View.INVISIBLE);
                        p_holder.goodOrder.setText("");
                    } else {
                        p_holder.goodOrder.setVisibility(View.VISIBLE);
                        p_holder.goodOrder.setText(order.mapUrl);
                    }
                }
                if (p_holder.badOrder != null) {
                    if (order.mapTitle.equals("")) {
                        p_holder.badOrder.setVisibility(View.INVISIBLE);
                        p_holder.badOrder.setText("");
                    } else {
                        p_holder.badOrder.setVisibility(View.VISIBLE);
                        p_holder.badOrder.setText(order.mapTitle);
                    }
                }
                if (p_holder.endOrder != null) {
                    p_holder.endOrder.setText(Html.fromHtml(order.mapKey));
                }


                p_holder.timeInfo.setText(sshTime);
                p_holder.streetInfo.setText(order.zoneOwner);
                p_holder.commentInfo.setText(order.zoneNote);
                // A zoneLevel of 0 is shown as the letter B; any other value is shown as its
                // number.
                if (order.zoneLevel == 0) {
                    p_holder.stopCount.setText("B");
                } else {
                    p_holder.stopCount.setText("" + order.zoneLevel);
                }
                // The distance uses the value in latitude divided by 1000 and rounded up to one
                // decimal place. For example, 2345 gives 2.345 and then 2.4, which replaces @P1 in
                // short_info_dist. When updatedAt is not positive, the text is cleared.
                if (order.updatedAt > 0) {
                    BigDecimal dec = BigDecimal.valueOf(order.latitude / 1000.0);
                    dec = dec.setScale(1, BigDecimal.ROUND_UP);
                    String sshResult = context.getResources().getString(R.string.short_info_dist).replace("@P1", "" + dec.toString());
                    p_holder.distanceInfo.setText(sshResult);

                } else {
                    p_holder.distanceInfo.setText(null);
                }
                // zoneFlags 0 enables every view and restores the card's default alpha. Any other
                // value disables the views and dims the card to 0.6. The click listener also skips
                // the detail request for such orders.
                if (order.zoneFlags == 0) {
                    p_holder.itemLayout.setEnabled(true);
                    p_holder.activeCompass.setEnabled(true);
                    p_holder.clientPhoto.setEnabled(true);
                    p_holder.timeInfo.setEnabled(true);
                    p_holder.distanceInfo.setEnabled(true);
                    p_holder.streetInfo.setEnabled(true);
                    p_holder.commentInfo.setEnabled(true);
                    p_holder.shortParam1.setEnabled(true);
                    p_holder.shortParam2.setEnabled(true);
                    p_holder.shortParam3.setEnabled(true);
                    p_holder.clientName.setEnabled(true);
                    p_holder.goodOrder.setEnabled(true);
                    p_holder.badOrder.setEnabled(true);
                    p_holder.endOrder.setEnabled(true);
                    p_holder.extraComment1.setEnabled(true);
                    p_holder.extraComment2.setEnabled(true);
                    p_holder.cardView.setAlpha(default_card_alpha);
                } else
                    {p_holder.itemLayout.setEnabled(false);
                    p_holder.activeCompass.setEnabled(false);
                    p_holder.clientPhoto.setEnabled(false);
                    p_holder.timeInfo.setEnabled(false);
                    p_holder.distanceInfo.setEnabled(false);
                    p_holder.streetInfo.setEnabled(false);
                    p_holder.commentInfo.setEnabled(false);
                    p_holder.shortParam1.setEnabled(false);
                    p_holder.shortParam2.setEnabled(false);
                    p_holder.shortParam3.setEnabled(false);
                    p_holder.clientName.setEnabled(false);
                    p_holder.goodOrder.setEnabled(false);
                    p_holder.badOrder.setEnabled(false);
                    p_holder.endOrder.setEnabled(false);
                    p_holder.extraComment1.setEnabled(false);
                    p_holder.extraComment2.setEnabled(false);
                    p_holder.cardView.setAlpha((float) 0.6);
                }
            }
            // The sort row's arrow follows the application's themeIndex, which is separate from
            // the UseInthernalTheme preference: 1 gives a down arrow and anything else an up
            // arrow.
            if (order.pageSize== 2){
                if(((TMainClassApp)((MainActivity)context).getApplicationContext()).themeIndex==1){
                    p_holder.sortButton.setImageDrawable(context.getResources().getDrawable(R.drawable.down_arrow, context.getTheme()));
                }else{
                    p_holder.sortButton.setImageDrawable(context.getResources().getDrawable(R.drawable.up_arrow, context.getTheme()));
                }
            }
        }catch (Exception e) {
            Log.d("iTaxi_ListOrder", "ListOrder:" + e.getMessage());
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Captured from each new card holder before that holder is first bound, so it is set by the
     * time onBindViewHolder reads it for a -1 menuRank.
     */
    public ColorStateList default_card_color = null;
    /**
     * Card alpha at inflation time, restored for orders whose zoneFlags is 0.
     */
    public float default_card_alpha=0;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        RecyclerView.ViewHolder holderOrder = null;
        View view;
        OrderViewHolder button;

        // Type 1 inflates the order card and also records the card's default background colour and
        // alpha for later resets.
        if (position == 1) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_order_short_info_n1, viewGroup, false);
            button = new OrderViewHolder(view, new ItemClickListener());
            holderOrder = button;
            default_card_color = ((CardView)button.cardView).getCardBackgroundColor();
            default_card_alpha=button.cardView.getAlpha();
        }

        // Type 2 inflates the sort row, which has no card, so the default colour and alpha are
        // left untouched.
        if (position == 2) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.short_order_sort_item, viewGroup, false);
            button = new OrderViewHolder(view, new ItemClickListener());
            holderOrder = button;
        }

        return holderOrder;
    }

    /**
     * Resolves colorControlHighlight against the context's theme. It returns 0 when the attribute
     * is absent, and the typed array is recycled even if reading it throws.
     */
    public static int getHighlightColor(Context context) {
        int highlightColor = 0;

        TypedArray a = context.obtainStyledAttributes(null , new int[]{R.attr.colorControlHighlight});
        try {
            highlightColor = a.getColor(0, highlightColor);
        } finally {
            a.recycle();
        }

        return highlightColor;
    }
    /**
     * The context must be an Activity whose application is TMainClassApp, since the session
     * settings are taken from it. items is stored by reference, so later changes to that list show
     * up after a notify.
     */
    public OrderListAdapter(Activity context,
                            ArrayList items
    ) {
        super();
        this.context = context;
        this.items = items;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settings = ((TMainClassApp)this.context.getApplicationContext()).session;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Looks up every view id that either layout might contain; ids missing from the inflated
     * layout leave their field null, and this is why bind checks some fields before use.
     */
    public static final class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView activeCompass = null;
        public ImageView clientPhoto = null;
        public TextView timeInfo  = null;
        public TextView distanceInfo  = null;
        public TextView streetInfo = null;
        public TextView commentInfo = null;

        public TextView shortParam1  = null;
        public TextView shortParam2  = null;
        public TextView shortParam3  = null;

        public TextView clientName = null;
        public TextView goodOrder = null;
        public TextView badOrder = null;
        public TextView endOrder = null;
        public TextView extraComment1 = null;
        public TextView extraComment2 = null;
        public TextView extraComment2Line1 = null;
        public TextView extraComment2Line2 = null;
        public LinearLayout itemLayout = null;
        public ItemClickListener clickListener;
        public CardView cardView  = null;
        public TextView stopCount  = null;
        public ImageView sortButton  = null;
        public OrderViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            clickListener = listener;
            // The listener is set on the whole item view, so a tap anywhere on the row reaches
            // ItemClickListener.onClick.
            itemView.setOnClickListener(listener);
            activeCompass = itemView.findViewById(R.id.imageActiveCompas);                 // Иконка Активности
            clientPhoto = itemView.findViewById(R.id.photo_client);                        // Иконка клиента
            timeInfo = itemView.findViewById(R.id.text_time_info);                         // Время
            distanceInfo = itemView.findViewById(R.id.text_dist_info);                     // Расстояние
            streetInfo = itemView.findViewById(R.id.text_street_info);                     // Улица
            commentInfo = itemView.findViewById(R.id.text_comment_info);

            shortParam1 = itemView.findViewById(R.id.short_info_param1);                     // Поле метка
            shortParam2 = itemView.findViewById(R.id.short_info_param2);                     // Поле метка
            shortParam3 = itemView.findViewById(R.id.short_info_param3);                     // Поле метка

            LinearLayout layoutParam = itemView.findViewById(R.id.LinerLayout_info_param);
            clientName = itemView.findViewById(R.id.name_client);                        // Имя клиента
            goodOrder = itemView.findViewById(R.id.good_order);                        // Хор заказ
            badOrder = itemView.findViewById(R.id.bad_order);                          // плохой  заказ
            endOrder = itemView.findViewById(R.id.end_order);                          // Конец Заказ

            extraComment1 = itemView.findViewById(R.id.add_dop_comment1);             // Доп коментарий
            extraComment2 = itemView.findViewById(R.id.add_dop_comment2);             // Доп коментарий
            extraComment2Line1 = itemView.findViewById(R.id.add_dop_comment2_1);      // Доп коментарий
            extraComment2Line2 = itemView.findViewById(R.id.add_dop_comment2_2);      // Доп коментарий

            itemLayout = (LinearLayout) itemView.findViewById(R.id.item_short_order_info);      // Строка заказа
            cardView = (CardView) itemView.findViewById(R.id.item_card_view);      // Карта заказа
            stopCount = itemView.findViewById(R.id.image_stop2);
            sortButton = itemView.findViewById(R.id.sort_button);
        }
    }

    /**
     * One listener per holder, whose position is updated on every bind.
     */
    public final class ItemClickListener implements View.OnClickListener {
        public int   position = 0;

        @Override
        public void onClick(View view) {
            try
            {
                // The order is fetched from MainActivity's orderStore.orders2 at this position,
                // not from items, so the two lists are expected to share the same ordering.
                Order order = (Order) ((MainActivity)context).orderStore.orders2.get(position);
                Log.d("iTaxi_ListOrder", "Выбрана позиция:" + position + " "+order.zoneOwner);
                if (order.pageSize== 1) {
                    //   Если заказ занят то не показываем дополнительную информацию
                    if (order.zoneFlags==0) {
                        // The detail request is built as XML or JSON according to AppUtils.format.
                        // The XML form is <mdv ver="1" command="get_info_order" OrderID="…"
                        // from="list" />, and the JSON form carries cmd and OrderID. Both are sent
                        // through the same sendXmlPacket call.
                        String xml_packet = "";
                        String xml_header = "";
                        String xml_footer = "";
                        String json_packet = "";
                        if (AppUtils.format.equals("xml")) {
                            xml_header = "<mdv ver=\"1\"";
                            xml_footer = " from=\"list\" />";
                            xml_packet = xml_packet + xml_header + " command=\"get_info_order\"";
                            xml_packet = xml_packet + " OrderID=\"" + order.title + "\"" + xml_footer;
                        }
                        if (AppUtils.format.equals("json")) {
                            json_packet = "{ \"cmd\":\"get_info_order\", ";
                            json_packet = json_packet + " \"OrderID\":\"" + order.title + "\" ";
                            json_packet = json_packet + "}";
                            xml_packet=json_packet;
                        }
                        ((MainActivity) context).sendXmlPacket(xml_packet, true, true, TimeUtil.deadlineAfter(15), false);
                    }
                }
                // A tap on the sort row flips themeIndex between 1 and 2 and then asks the
                // activity to reload the list, which redraws the arrow in the other direction.
                if (order.pageSize== 2) {
                    TMainClassApp app = (TMainClassApp) ((MainActivity)context).getApplicationContext();
                    if(app.themeIndex==1){app.themeIndex=2;}else{app.themeIndex=1;}
                    ((MainActivity) context).requestListOrders();
                }
                }catch (Exception e) {
                Log.e("iTaxi_ListOrder", e.getMessage());
            }


        }
    }
    /**
     * Downloads one order's client photo off the main thread and stores it on that order.
     */
    public final class ImageLoadTask extends AsyncTask {
        public int position =0;
        private final Order order;

        /**
         * The order at this position is kept so the result is written back to that order, even if
         * the list changes before the download ends.
         */
        public ImageLoadTask(int position) {
            this.position=position;
            this.order=(Order) items.get(position);
        }

        @Override
        public Object doInBackground(Object[] args) {
            // Spaces are escaped as %20 so that the URL constructor accepts addresses containing
            // them. Other unsafe characters are passed through unchanged.
            String sUrl=((String[]) args)[0];
            // Bitmap
            Bitmap bitmap = null;
            try {
                sUrl = sUrl.replace(" ", "%20");
                Log.d("iTaxi_ListOrder", "StartLoad: "+sUrl);
                URL url = new URL(sUrl);
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap!=null) {Log.d("iTaxi_ListOrder", "FinishLoad: "+sUrl);}else{Log.d("iTaxi_ListOrder", "FinishLoad ERROR ");}
            } catch (Exception e) {
                Log.e("iTaxi_ListOrder", e.getMessage());
            }


            // null is returned both when the download fails and when the data cannot be decoded as
            // an image.
            return bitmap;
        }

        @Override
        public void onPostExecute(Object args) {
            // onPostExecute runs on the main thread, so the order and the adapter can be updated
            // here. A null result still sets rowCount to 2, so that order then shows an empty
            // image and no new download starts.
            Bitmap result=(Bitmap) args;
            try {
                //  записываем картинку
                order.rowIcon  =result;

                //  establish the object’s state was image downloaded
                order.rowCount  =2;
                // A full refresh rebinds every row, and the row showing this order then picks up
                // the bitmap through its rowCount of 2.
                notifyDataSetChanged();

            } catch (Exception e) {
                Log.e("iTaxi_ListOrder", e.getMessage());
            }
        }
    }
}
