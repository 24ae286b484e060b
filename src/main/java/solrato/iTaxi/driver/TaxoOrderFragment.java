/*
 * Shows MainActivity's current order from orderStore as a meter screen and lets the driver act on
 * it. onCreateView inflates the layout, wires the bid, call, help, equipment, tariff,
 * start-address and three extra buttons, applies an optional font offset from shared preferences,
 * attaches the stop list and then calls updateView. updateView reads orderStore.currentOrder and
 * its track state and rewrites every label, panel height, timer, bid control and action button
 * from them. onResume and the photo download task call it again. The bid buttons edit
 * tariff.maxDistance and tariff.isCancelled on the shared order object, and only the centre bid
 * button sends the result.
 */
package solrato.iTaxi.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import app.analytics.DurationFormatter;
import androidx.fragment.app.Fragment;
import solrato.iTaxi.taxi068.R;
import app.orders.AppUtils;
import app.orders.DropoffPoint;
import app.orders.OrderData;
import app.orders.OrderState;
import app.orders.StreetListAdapter;
import app.orders.TaxiOrder;
import app.orders.TimeUtil;
import app.orders.TrackState;

public final class TaxoOrderFragment extends Fragment {
    /**
     * Inflated layout. It stays null until onCreateView runs, and every lookup in updateView,
     * setButton and clearButton goes through it.
     */
    public View rootView = null;
    /**
     * Host activity, stored by onAttach. Every handler casts it to MainActivity to reach
     * orderStore and the packet senders, so the host must be a MainActivity or each handler ends
     * in its catch.
     */
    public Activity activity = null;

    /**
     * Opens the stop dialog for the tapped row. The row index is used directly as a position in
     * tariff.stops. Stops with homeId 0 use their fullAdr. Others join street and home with a
     * space.
     */
    public AdapterView.OnItemClickListener stopClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public final void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
            Bundle args;

            try {
                OrderState firstOrder = ((MainActivity)activity).orderStore.currentOrder;
                args = new Bundle();
                args.putString("Stop",((MainActivity)activity).orderStore.currentOrder.tariff.stops.get(index).homeId==0?((MainActivity)activity).orderStore.currentOrder.tariff.stops.get(index).fullAdr:((MainActivity)activity).orderStore.currentOrder.tariff.stops.get(index).street + " " + ((MainActivity)activity).orderStore.currentOrder.tariff.stops.get(index).home);
                args.putDouble("lat",((MainActivity)activity).orderStore.currentOrder.tariff.stops.get(index).latitude);
                args.putDouble("long",((MainActivity)activity).orderStore.currentOrder.tariff.stops.get(index).longitude);

                // Dialog 31 receives the keys Stop, lat and long. navigateToStart fills the same
                // three keys for the pickup point, so one dialog serves both the pickup point and
                // the stops.
                activity.showDialog(31, args);
            } catch (Exception e) {
                String message = e.getMessage();
                Objects.requireNonNull(message);
                Log.e("iTaxi_TaxoOrder", message);
            }
        }
    };

    /**
     * Builds a "#" colour string from an int for Color.parseColor. A negative value such as
     * 0xFFFF0000 gives eight hex digits ("#ffff0000"), which parseColor reads as ARGB. A small
     * positive value is left-padded to six digits and is read as RGB.
     */
    public static String toHexColor(int color) {
        String tmp = Integer.toHexString(color);
        // Pads to six digits. For example, 0xFF gives "ff", which becomes "0000ff" and then
        // "#0000ff".
        while (tmp.length() < 6) {
            tmp = "0" + tmp;
        }
        return "#" + tmp;
    }

    /**
     * Order id of the last failed update that was reported to the server. The catch in updateView
     * compares against it so that each order produces at most one show_taxo_err packet.
     */
    public String lastOrderId = "0";
    /**
     * Progress marker that updateView bumps between its stages and sends in the XML error report.
     * Nothing in this class resets it, so the value counts up across all updates.
     */
    public int stepCounter = 0;

    /**
     * Rebuilds the whole screen from orderStore.currentOrder. The steps run in a fixed order: look
     * up the views, then the equipment marker, the address texts, the figures, the bid panel, the
     * photo, the money and payment labels, the timers, the extra buttons, and the state-dependent
     * panels. After that come the action buttons, the server requests and finally the stop list.
     * Any exception in the outer try stops the remaining steps.
     */
    public final void updateView() {
        OrderState firstOrder = null;
        try
        {
            TextView startAddress;
            TextView endAddress;
            TextView startRegion;
            TextView driverDeltaInfo;
            TextView typeExtOrder;
            TextView clientName;
            TextView goodOrder;
            TextView badOrder;
            TextView clientPhone;
            TextView speed_text;
            TextView distance_text;
            TextView time_text;
            TextView money_text;
            TextView Timing_message_text;
            TextView Timing_message_text1;
            TextView Timing_message_text2;
            LinearLayout twoButtonLayout;
            TextView typePay1;
            TextView typePay2;
            RoundedImageView client_photo;
            TextView start_image;
            TextView send_bid;
            TextView short_info_param3;
            TextView subventionText;
            Button DialClient;
            LinearLayout DialPanel;
            LinearLayout ButtomTaxoParam;
            LinearLayout BoardPannel;
            Button DialDisp;

            // With no current order there is nothing to show. The activity's cancelPending runs
            // and the views keep whatever they showed before.
            firstOrder = ((MainActivity)activity).orderStore.currentOrder;
            if (firstOrder == null) {
                ((MainActivity)activity).cancelPending();
                Log.d("iTaxi_TaxoOrder", "ON UPDATE - Return NULL FirstOrder");
                return;
            } else {
                startAddress = ((TextView)rootView.findViewById(R.id.Start_textView));

                startRegion = ((TextView)rootView.findViewById(R.id.Start_region_str));

                endAddress = ((TextView)rootView.findViewById(R.id.Comment_textView));
                // These increments mark how far the method got. If a later step throws, the count
                // tells where it failed.
                stepCounter +=1;

                typeExtOrder = (TextView)rootView.findViewById(R.id.TypeExtOrder);
                clientName = (TextView)rootView.findViewById(R.id.name_client);
                goodOrder = (TextView)rootView.findViewById(R.id.good_order);
                badOrder = (TextView)rootView.findViewById(R.id.bad_order);
                subventionText = (TextView)rootView.findViewById(R.id.subvention);
                driverDeltaInfo = (TextView)rootView.findViewById(R.id.add_money_client);
                clientPhone = (TextView)rootView.findViewById(R.id.text_dist_info);

                client_photo = (RoundedImageView)rootView.findViewById(R.id.photo_client);
                stepCounter+=1;
                speed_text = (TextView)rootView.findViewById(R.id.speed_textView);
                typePay1 = (TextView)rootView.findViewById(R.id.type_pay1);
                typePay2 = (TextView) rootView.findViewById(R.id.type_pay2);

                stepCounter+=1;
                distance_text = (TextView)rootView.findViewById(R.id.dist_textView);
                time_text = (TextView)rootView.findViewById(R.id.time_textView);
                start_image = (TextView)rootView.findViewById(R.id.image_start);
                money_text = (TextView)rootView.findViewById(R.id.money_text);

                Timing_message_text1 = (TextView)rootView.findViewById(R.id.timepodachi_textView);
                Timing_message_text2 = (TextView)rootView.findViewById(R.id.timepodachi_textView1);
                Timing_message_text = (TextView)rootView.findViewById(R.id.timepodachi_textView2);
                twoButtonLayout = (LinearLayout)rootView.findViewById(R.id.money_layout);
                stepCounter+=1;
                DialPanel = (LinearLayout)rootView.findViewById(R.id.ButtonsDialPannel);

                DialClient = (Button)rootView.findViewById(R.id.ButtonDialClient);
                DialDisp = (Button)rootView.findViewById(R.id.ButtonDialDisp);
                Button bid_inc = (Button)rootView.findViewById(R.id.inc_bid);
                Button bid_bid = (Button)rootView.findViewById(R.id.bid);
                Button bid_dec = (Button)rootView.findViewById(R.id.dec_bid);
                send_bid = (TextView)rootView.findViewById(R.id.send_bid);
                BoardPannel = (LinearLayout)rootView.findViewById(R.id.BidPannel);
                Button equip_button= (Button)rootView.findViewById(R.id.equip_button);
                iButtonTaxo tariff_button = (iButtonTaxo)rootView.findViewById(R.id.tariff_button);
                Button DopInfo1 = (Button)rootView.findViewById(R.id.DopActive1);
                Button DopInfo2 = (Button)rootView.findViewById(R.id.DopActive2);
                Button DopInfo3 = (Button)rootView.findViewById(R.id.DopActive3);

                short_info_param3 = (TextView)rootView.findViewById(R.id.short_info_param3);
                stepCounter+=1;
                ButtomTaxoParam = (LinearLayout) rootView.findViewById(R.id.ButtomTaxoParam);

                stepCounter+=1;

                // fillOrderRows fills this raw list with TaxiOrder rows for the order's
                // clientCode. Each element is cast to TaxiOrder below.
                ArrayList String_addon = new ArrayList();
                ((MainActivity)activity).orderStore.fillOrderRows(firstOrder.tariff.clientCode, String_addon);

                int num_hours = 0;
                String st = "";
                // Adds one "X" per row whose hours field equals 1. For example, two such rows give
                // "XX", and the button shows the AddEquip text with "[XX]" on a second line.
                for (num_hours = 0; num_hours < String_addon.size(); num_hours++) {
                    if (((TaxiOrder) String_addon.get(num_hours)).hours == 1) st = st + "X";
                }

                equip_button.setText((Html.fromHtml(activity.getString(R.string.AddEquip) + "<br>" + "[" + st + "]")));
                // Any marked row switches the equipment button to the reversed background. No
                // marked rows restores the normal one.
                if (!(st.equals(""))) {
                    equip_button.setBackgroundResource(R.drawable.main_program_button_revers);
                } else {
                    equip_button.setBackgroundResource(R.drawable.main_program_button);
                }

                {
                    // Track state for this order. Its distance drives the bid seed and the money
                    // label, and driverName and driverPhone fill the tariff button.
                    TrackState trackState = ((MainActivity)activity).orderStore.getTrackState(firstOrder.tariff.clientCode);

                    String formatedTxt = firstOrder.tariff.startAddress;

                    // Remove <ShowTxtStatus> sections whose Status list does not contain the current status
                    int i = formatedTxt.indexOf("<ShowTxtStatus", 0);
                    while (i != -1) {
                        // Adding 8 skips the seven characters of Status= and the opening quote, so
                        // j is the first character of the value. k is the closing quote, so for
                        // Status="3,4" the substring is "3,4".
                        int j = formatedTxt.indexOf("Status=", i) + 8;
                        int k = formatedTxt.indexOf("\"", j);
                        String sStates = formatedTxt.substring(j, k);

                        String[] statusStr = sStates.split(",");
                        Boolean find = false;
                        for (j = 0; j < statusStr.length; j++) {
                            // Each comma-separated entry must be a plain integer. A space or any
                            // other text throws NumberFormatException, which aborts the whole
                            // update through the outer catch.
                            if (Integer.parseInt(statusStr[j]) == firstOrder.tariff.statusCode) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            // Cuts from the opening tag through the end of the closing tag. 16 is
                            // the length of "</ShowTxtStatus>". With statusCode 8, the text
                            // a<ShowTxtStatus Status="3,4">b</ShowTxtStatus>c becomes "ac".
                            j = formatedTxt.indexOf("</ShowTxtStatus>", i);
                            String tempStr = "";
                            tempStr += formatedTxt.substring(0, i);
                            tempStr += formatedTxt.substring(j + 16, formatedTxt.length());
                            formatedTxt = tempStr;
                        }
                        // A matching section keeps its tags and content. Stepping i by one makes
                        // the next search look past this opening tag instead of finding it again
                        // forever.
                        if (find) i++;
                        i = formatedTxt.indexOf("<ShowTxtStatus", i);
                    }
                    // The kept sections still contain their ShowTxtStatus tags. Html.fromHtml
                    // receives them together with the other markup.
                    startAddress.setText(Html.fromHtml(formatedTxt));

                    startRegion.setText(firstOrder.tariff.subtitle+" "+firstOrder.tariff.subtitle2);

                    stepCounter++;
                    formatedTxt = firstOrder.tariff.text;
                    i = formatedTxt.indexOf("<ShowTxtStatus", 0);
                    while (i != -1) {
                        int j = formatedTxt.indexOf("Status=", i) + 8;
                        int k = formatedTxt.indexOf("\"", j);
                        String sStates = formatedTxt.substring(j, k);

                        String[] statusStr = sStates.split(",");
                        Boolean find = false;
                        for (j = 0; j < statusStr.length; j++) {
                            if (Integer.parseInt(statusStr[j]) == firstOrder.tariff.statusCode) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            j = formatedTxt.indexOf("</ShowTxtStatus>", i);
                            String tempStr = "";
                            tempStr += formatedTxt.substring(0, i);
                            tempStr += formatedTxt.substring(j + 16, formatedTxt.length());
                            formatedTxt = tempStr;
                        }
                        if (find) i++;
                        i = formatedTxt.indexOf("<ShowTxtStatus", i);
                    }

                    // The end address goes through the same status filter before it is shown in
                    // the Comment_textView.
                    formatedTxt = firstOrder.tariff.endAddress;
                    stepCounter+=1;
                    i = formatedTxt.indexOf("<ShowTxtStatus", 0);
                    while (i != -1) {
                        int j = formatedTxt.indexOf("Status=", i) + 8;
                        int k = formatedTxt.indexOf("\"", j);
                        String sStates = formatedTxt.substring(j, k);

                        String[] statusStr = sStates.split(",");
                        Boolean find = false;
                        for (j = 0; j < statusStr.length; j++) {
                            if (Integer.parseInt(statusStr[j]) == firstOrder.tariff.statusCode) {
                                find = true;
                                break;
                            }
                        }
                        if (!find) {
                            j = formatedTxt.indexOf("</ShowTxtStatus>", i);
                            String tempStr = "";
                            tempStr += formatedTxt.substring(0, i);
                            tempStr += formatedTxt.substring(j + 16, formatedTxt.length());
                            formatedTxt = tempStr;
                        }
                        if (find) i++;
                        i = formatedTxt.indexOf("<ShowTxtStatus", i);
                    }
                    stepCounter+=1;
                    endAddress.setText(Html.fromHtml(formatedTxt));

                    // When the order's stateId is not listed in tariffIds, the button shows the
                    // driver's name and phone. Otherwise it shows only the name followed by an
                    // empty line.
                    if (!(containsInt(firstOrder.stateId, firstOrder.tariff.tariffIds))) {
                        tariff_button.setTextButton(trackState.driverName + "\n" + trackState.driverPhone);
                    } else {
                        tariff_button.setTextButton(trackState.driverName + "\n");
                    }

                    // Shows the floor of tariffRate as a double string. For example, 45.7 is shown
                    // as "45.0".
                    speed_text.setText(Html.fromHtml(String.valueOf(Math.floor(firstOrder.tariff.tariffRate))));
                    typeExtOrder.setText(firstOrder.tariff.address);
                    // A non-empty address gives the label its natural height. An empty one sets
                    // the height to 0, so the row takes no space at all.
                    if (!(firstOrder.tariff.address.equals(""))) {
                        typeExtOrder.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        typeExtOrder.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,0));
                    }
                    stepCounter+=1;
                    // Divides price by 1000 and rounds up (away from zero) to two places. 12345
                    // shows as 12.35, and so does 12341, because any remainder rounds up.
                    BigDecimal d = BigDecimal.valueOf((double)firstOrder.tariff.price/1000);
                    distance_text.setText(String.valueOf(d.setScale(2, BigDecimal.ROUND_UP).toString()));
                    new TimeUtil();
                    time_text.setText(String.valueOf(DurationFormatter.formatHoursMinutesSeconds(firstOrder.tariff.sequence)));
                    clientName.setText(firstOrder.tariff.phone);
                    stepCounter+=1;

                    // INVISIBLE keeps the label's space in the layout while hiding it, unlike the
                    // height-0 collapse used for the address row.
                    if (!(firstOrder.tariff.sourceName.equals(""))) {
                        goodOrder.setVisibility(View.VISIBLE);
                        goodOrder.setText(firstOrder.tariff.sourceName);
                    } else {
                        goodOrder.setVisibility(View.INVISIBLE);
                        goodOrder.setText("");
                    }

                    if (!(firstOrder.tariff.destinationName.equals(""))) {
                        badOrder.setVisibility(View.VISIBLE);
                        badOrder.setText(firstOrder.tariff.destinationName);
                    } else {
                        badOrder.setVisibility(View.INVISIBLE);
                        badOrder.setText("");
                    }
                    stepCounter+=1;
                    Drawable shortInfo1Background = getResources().getDrawable(R.drawable.item_order_short_info_bkg_top,
                            getActivity().getTheme());
                    // A zero surcharge hides the subvention label. Any other value replaces @P1 in
                    // the subvention string with the amount.
                    if (firstOrder.tariff.surcharge == 0)
                    {
                        subventionText.setText("");
                        subventionText.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        subventionText.setVisibility(View.VISIBLE);
                        String info = getResources().getString(R.string.subvention).replace("@P1",""+firstOrder.tariff.surcharge);
                        // Only positive amounts get a "+ " prefix. A negative amount shows with
                        // its own minus sign from the number.
                        if (firstOrder.tariff.surcharge > 0)
                        {
                            info = "+ " + info;
                        }
                        subventionText.setText(info);
                        // An assignedDriverId other than -1 is treated as a colour and tints the
                        // label background through toHexColor. With -1 the background keeps its
                        // drawable colour.
                        if (firstOrder.tariff.assignedDriverId != -1) {
                            shortInfo1Background.setColorFilter(Color.parseColor(toHexColor(firstOrder.tariff.assignedDriverId)),PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                    subventionText.setBackground(shortInfo1Background);

                    stepCounter+=1;
                    Drawable clientDiscountBackground = getResources().getDrawable(R.drawable.item_order_short_info_bkg_top,
                            getActivity().getTheme());
                    // The default tint for the discount label is the theme's
                    // colorControlHighlight. reasonCode overrides it when it is not -1.
                    int orderColor = getHighlightColor(activity);
                    if (firstOrder.tariff.discount == 0)
                    {
                        driverDeltaInfo.setText("");
                        driverDeltaInfo.setVisibility(View.INVISIBLE);
                    } else {
                        driverDeltaInfo.setVisibility(View.VISIBLE);
                        String info = getResources().getString(R.string.add_money_client).replace("@P1",""+firstOrder.tariff.discount);
                        driverDeltaInfo.setText(info);
                        if (firstOrder.tariff.reasonCode != -1) {
                            orderColor = Color.parseColor(toHexColor(firstOrder.tariff.reasonCode));
                        }
                        clientDiscountBackground.setColorFilter(orderColor,PorterDuff.Mode.SRC_ATOP);
                        driverDeltaInfo.setBackground(clientDiscountBackground);
                    }
                    driverDeltaInfo.setBackground(clientDiscountBackground);

                    stepCounter+=1;
                    // The bid panel appears only when both codes match. A negative maxDistance
                    // means no bid yet. It is seeded with the smaller of trackState.distance and
                    // minFare (cost 300, minFare 250 gives 250) and written back into the order,
                    // so seeding happens once.
                    if ((firstOrder.tariff.zoneId == 1) && (firstOrder.tariff.statusCode==8)){
                        if (firstOrder.tariff.maxDistance < 0) {
                            if (trackState.distance < firstOrder.tariff.minFare)
                                firstOrder.tariff.maxDistance = trackState.distance;
                            else firstOrder.tariff.maxDistance = firstOrder.tariff.minFare;
                        }

                        bid_inc.setVisibility(View.VISIBLE);
                        bid_bid.setVisibility(View.VISIBLE);
                        bid_dec.setVisibility(View.VISIBLE);

                        // The increment and decrement labels show the step size, routeDuration,
                        // above the localized caption. For example, a step of 10 shows "+10".
                        bid_inc.setText("+"+firstOrder.tariff.routeDuration+"\n"+activity.getString(R.string.IncBid));
                        Drawable main_background = getResources().getDrawable(R.drawable.main_program_button,
                                getActivity().getTheme());

                        // isCancelled true means the bid was edited with the plus or minus buttons
                        // but not sent yet. The value gets a trailing line break, the send hint
                        // becomes visible, and the button takes the send colour. Sending clears
                        // the flag again.
                        if (firstOrder.tariff.isCancelled == true) {
                            bid_bid.setText(String.valueOf(firstOrder.tariff.maxDistance)+"\n");
                            send_bid.setVisibility(View.VISIBLE);
                            bid_bid.setBackgroundColor(getResources().getColor(R.color.color_send_bid));
                        } else
                        {
                            bid_bid.setText(String.valueOf(firstOrder.tariff.maxDistance));
                            send_bid.setVisibility(View.INVISIBLE);
                            bid_bid.setBackground(main_background);
                        }

                        bid_dec.setText("-"+firstOrder.tariff.routeDuration+"\n"+activity.getString(R.string.DecBid));
                        // The bid panel fills its parent while bidding is active. Otherwise its
                        // height is set to 0, so it takes no space.
                        BoardPannel.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
                    } else {
                        bid_inc.setVisibility(View.INVISIBLE);
                        bid_bid.setVisibility(View.INVISIBLE);
                        bid_dec.setVisibility(View.INVISIBLE);
                        BoardPannel.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,0));
                    }

                    stepCounter+=1;
                    // With an arrival time set, the distance label shows weight divided by 1000,
                    // rounded up to NumDecPlace decimals. For example, with 1 place, 2500 gives
                    // 2.5 and 2501 gives 2.6.
                    if (firstOrder.tariff.arrivalTime>0)
                    {
                        String dr = getResources().getString(R.string.short_info_dist);
                        BigDecimal d1 = BigDecimal.valueOf((double)firstOrder.tariff.weight/1000);
                        // The decimal count comes from a string resource. A non-numeric value
                        // there throws and aborts the update.
                        int dc = Integer.parseInt(activity.getString(R.string.NumDecPlace));
                        dr = dr.replace("@P1",String.valueOf(d1.setScale(dc, BigDecimal.ROUND_UP).toString()));
                        clientPhone.setText(dr);
                    } else {
                        clientPhone.setText("");
                    }

                    // An empty driverNote means there is no photo URL, so the placeholder profile
                    // image is shown.
                    if (firstOrder.tariff.driverNote.equals(""))
                    {
                        client_photo.setImageResource(R.drawable.profile);
                    }
                    else
                    {
                        // seats works as the photo state here. 0 means not requested, 1 means
                        // requested or failed (placeholder shown), and 2 means the bitmap in
                        // tariff.photo is ready.
                        switch (firstOrder.tariff.seats) {
                        case 2: client_photo.setImageBitmap(firstOrder.tariff.photo);break;
                        case 0: {
                            (new PhotoLoadTask(firstOrder.tariff)).execute(new String[] { firstOrder.tariff.driverNote });
                            // Setting 1 right after starting the task stops later updateView calls
                            // from starting a second download for the same order.
                            firstOrder.tariff.seats = 1;

                            break;
                        }
                        case 1:
                        default: client_photo.setImageResource(R.drawable.profile);
                        }

                    }
                    stepCounter+=1;
                    String moneyStr;
                    // While the tracked distance is below minFare, the money label shows that
                    // amount. At or above it, the label shows the Limit string. For example, with
                    // minFare 250, a distance of 180 shows 180, and 300 shows the Limit text.
                    if (trackState.distance < firstOrder.tariff.minFare) {
                        moneyStr = AppUtils.formatMoney(trackState.distance);
                    } else {
                        moneyStr = activity.getString(R.string.Limit);
                    }

                    stepCounter+=1;
                    // States listed in driverIds show waitCost instead of the distance-based
                    // amount.
                    if (!(containsInt(firstOrder.stateId, firstOrder.tariff.driverIds))) {
                        money_text.setText(Html.fromHtml(moneyStr));
                    } else {
                        money_text.setText(Html.fromHtml(AppUtils.formatMoney(firstOrder.tariff.waitCost)));
                    }

                    stepCounter+=1;
                    // The payment label is looked up by cityCode. Its payId1 and payId2 name two
                    // further labels for a split payment.
                    OrderManager.TypePay pay = ((MainActivity)activity).orderStore.findLabel(firstOrder.tariff.cityCode);
                    double totalPaid = firstOrder.tariff.paidAmount;
                    double remainingBalance = firstOrder.tariff.balance;
                    if (pay != null)
                    {
                        // enabled other than 1 means a split payment shown on two lines, formatted
                        // by valueTypePayId1. With enabled equal to 1, only the label's own name
                        // is shown.
                        if (pay.enabled != 1)
                        {
                            OrderManager.TypePay pay1 = ((MainActivity)activity).orderStore.findLabel(pay.payId1);
                            OrderManager.TypePay pay2 = ((MainActivity)activity).orderStore.findLabel(pay.payId2);
                            // Mode 0 shows the paid amount with two decimals in the default
                            // locale. When the tracked distance is below the paid amount, the
                            // second line shows 0 instead of the balance.
                            if (pay.valueTypePayId1 == 0){
                                typePay1.setText(String.format("%.2f",totalPaid)+" - "+pay1.name);
                                if (trackState.distance < totalPaid) {
                                    typePay2.setText("0 - "+pay2.name);
                                } else {
                                    typePay2.setText(String.format("%.2f",remainingBalance)+" - "+pay2.name);
                                }
                            }
                            // Mode 1 shows the paid amount followed by valuePayId1 as a percentage
                            // in brackets, then the remaining balance on the second line.
                            if (pay.valueTypePayId1 == 1){
                                typePay1.setText(AppUtils.formatMoney(totalPaid)+" ("+AppUtils.formatMoney(pay.valuePayId1)+"%) - "+pay1.name);
                                typePay2.setText(AppUtils.formatMoney(remainingBalance)+" - "+pay2.name);
                            }
                            // Mode 2 shows only the two payment names, without amounts.
                            if (pay.valueTypePayId1 == 2){
                                typePay1.setText(pay1.name);
                                typePay2.setText(pay2.name);
                            }
                        }
                        else
                        {
                            typePay1.setText(pay.name);
                            typePay2.setText("  ");
                        }

                    }
                    else {
                        // With no payment label found, both lines are set to blanks rather than
                        // cleared.
                        typePay1.setText("  ");
                        typePay2.setText("  ");
                    }

                    stepCounter+=1;
                    ((MainActivity)activity).orderStore.getTrackState(firstOrder.tariff.clientCode);

                    // Chooses the timestamp pattern by comparing day of month and month of
                    // createdTime with now, in the default time zone. The year is ignored. Same
                    // day and month gives HH:mm. Same month on another day gives dd HH:mm. A
                    // different month gives dd.MM HH:mm.
                    int dep = new Date(firstOrder.tariff.createdTime).getDate();
                    int now = new Date(System.currentTimeMillis()).getDate();
                    String Format = "dd.MM HH:mm";
                    if (dep == now) {
                        dep = new Date(firstOrder.tariff.createdTime).getMonth();
                        now = new Date(System.currentTimeMillis()).getMonth();
                        if (dep == now) {
                            Format = "HH:mm";
                        }
                    } else {

                        dep = new Date(firstOrder.tariff.createdTime).getMonth();
                        now = new Date(System.currentTimeMillis()).getMonth();
                        if (dep == now) {
                            Format = "dd HH:mm";
                        } else Format = "dd.MM HH:mm";
                    }

                    // paymentType 1 puts an alarm icon left of the time label. Every other type
                    // removes any icon.
                    if (firstOrder.tariff.paymentType != 1) {

                        Timing_message_text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {

                        Timing_message_text2.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_lock_idle_alarm, 0, 0, 0);
                    }

                    stepCounter+=1;
                    // States 8, 11 and 2 count down to createdTime. TimeFn becomes negative once
                    // that time has passed.
                    if ((firstOrder.stateId == 8) || (firstOrder.stateId == 11)|| (firstOrder.stateId == 2))  {
                        long TimeFn = firstOrder.tariff.createdTime - System.currentTimeMillis();
                        // Once createdTime has passed, types 0 and 1 get a red background. Type 2
                        // and others get no background.
                        if (firstOrder.tariff.createdTime <= System.currentTimeMillis()) {
                            if ((firstOrder.tariff.paymentType==0) || (firstOrder.tariff.paymentType==1)) {
                                Timing_message_text2.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_back_groud));
                            } else Timing_message_text2.setBackgroundDrawable(null);
                        } else {
                            Timing_message_text2.setBackgroundDrawable(null);
                        }

                        // Type 1 shows the formatted time with "(C)" appended, type 2 shows the
                        // urgent string, and any other type shows the plain formatted time.
                        if (firstOrder.tariff.paymentType==1) {
                            Timing_message_text2.setText(new SimpleDateFormat(Format, Locale.ENGLISH).format(new Date(firstOrder.tariff.createdTime)) + "(C)");
                        } else {
                            if (firstOrder.tariff.paymentType==2) {
                                Timing_message_text2.setText(activity.getResources().getString(R.string.urgent));
                            } else {
                                Timing_message_text2.setText(new SimpleDateFormat(Format, Locale.ENGLISH).format(new Date(firstOrder.tariff.createdTime)));
                            }
                        }
                        // The countdown text appears only for types 0 and 1. Type 2 leaves the
                        // field empty.
                        if ((firstOrder.tariff.paymentType==0) || (firstOrder.tariff.paymentType==1)) {
                            new TimeUtil();
                            Timing_message_text.setText(DurationFormatter.formatDurationFull(TimeFn));
                        }
                        else Timing_message_text.setText("");
                        // version 1 overrides everything set above. The label shows "...", the
                        // other two timer fields are cleared, and the icon and background are
                        // removed.
                        if (firstOrder.tariff.version==1)
                        {
                            Timing_message_text2.setBackgroundDrawable(null);
                            Timing_message_text2.setText("...");
                            Timing_message_text.setText("");
                            Timing_message_text1.setText("");
                            Timing_message_text2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        // A positive rating is shown as an approximate distance, for example
                        // "~12km.". The label is made visible only in these three states and
                        // hidden in all others.
                        if (firstOrder.tariff.rating > 0) {
                            short_info_param3.setVisibility(View.VISIBLE);
                            short_info_param3.setText(String.format("~%skm.", AppUtils.formatMoney(firstOrder.tariff.rating)));
                        }

                    } else short_info_param3.setVisibility(View.INVISIBLE);

                    stepCounter+=1;
                    // State 3 shows the elapsed time since expireTime for prepaid orders, and the
                    // waiting string otherwise. The time label again follows paymentType.
                    if (firstOrder.stateId == 3) {
                        if (firstOrder.tariff.isPrepaid){
                            long delta = System.currentTimeMillis() - firstOrder.tariff.expireTime;
                            Timing_message_text2.setBackgroundColor(0);
                            new TimeUtil();
                            Timing_message_text.setText(DurationFormatter.formatDurationFull(delta));
                            Log.d("iTaxi_TaxoOrder", "DeltaTime:"+delta+" TimeDial:"+firstOrder.tariff.expireTime+" Now:"+System.currentTimeMillis());
                        } else {
                            Timing_message_text2.setBackgroundColor(0);
                            Timing_message_text.setText(activity.getString(R.string.waiting));
                        }
                        if (firstOrder.tariff.paymentType==2) {
                            Timing_message_text2.setText(activity.getResources().getString(R.string.urgent));
                        } else {
                            if (firstOrder.tariff.paymentType==1) {
                                Timing_message_text2.setText(new SimpleDateFormat(Format, Locale.ENGLISH).format(new Date(firstOrder.tariff.createdTime))+"(C)");
                            } else {
                                Timing_message_text2.setText(new SimpleDateFormat(Format, Locale.ENGLISH).format(new Date(firstOrder.tariff.createdTime)));
                            }
                        }
                    }
                    // State 4 shows the elapsed time since pickupTime. Its time label uses the
                    // same three-way choice by paymentType.
                    if (firstOrder.stateId == 4) {
                        long period = 0;
                        period =  System.currentTimeMillis() - firstOrder.tariff.pickupTime;
                        Timing_message_text2.setBackgroundColor(0);
                        new TimeUtil();
                        Timing_message_text.setText(DurationFormatter.formatDurationFull(period));
                        if (firstOrder.tariff.paymentType==2) {
                            Timing_message_text2.setText(activity.getResources().getString(R.string.urgent));
                        } else {
                            if (firstOrder.tariff.paymentType==1) {
                                Timing_message_text2.setText(new SimpleDateFormat(Format, Locale.ENGLISH).format(new Date(firstOrder.tariff.createdTime))+"(C)");
                            } else {
                                Timing_message_text2.setText(new SimpleDateFormat(Format, Locale.ENGLISH).format(new Date(firstOrder.tariff.createdTime)));
                            }
                        }
                    }

                    stepCounter+=1;
                    // Failures in the arrival timer are logged here, so the remaining steps still
                    // run.
                    try {
                        // Only version 0 orders with an arrival time show the remaining time to
                        // arrivalTime.
                        if (((firstOrder.tariff.arrivalTime > 0) && (firstOrder.tariff.version==0)) ) {
                            long speed_time = firstOrder.tariff.arrivalTime - System.currentTimeMillis();
                            new TimeUtil();
                            Timing_message_text1.setText(DurationFormatter.formatHoursMinutes(speed_time));
                            if ((firstOrder.stateId == 8) || (firstOrder.stateId == 11)|| (firstOrder.stateId == 2)) {
                                // In states 8, 11 and 2 the text is green when createdTime is
                                // later than arrivalTime and red otherwise. Every other state
                                // shows it in blue.
                                if (firstOrder.tariff.createdTime > firstOrder.tariff.arrivalTime) Timing_message_text1.setTextColor(Color.GREEN);
                                else Timing_message_text1.setTextColor(Color.RED);
                            } else {Timing_message_text1.setTextColor(Color.BLUE);}
                        } else Timing_message_text1.setText("");
                    } catch(Exception e) {
                        Log.e("iTaxi_TaxoOrder","Ошибка "+e.getMessage());
                    }

                    stepCounter+=1;
                    DropoffPoint drpt = new DropoffPoint();

                    Drawable done_background = getResources().getDrawable(R.drawable.item_order_short_info_bkg_top,
                            getActivity().getTheme());
                    Drawable main_background = getResources().getDrawable(R.drawable.main_program_button,
                            getActivity().getTheme());
                    // fillOrderDetails reports whether the order has extra-action data and fills
                    // drpt with three enabled, highlighted, title and subtitle sets.
                    if (((MainActivity)activity).orderStore.fillOrderDetails(firstOrder.tariff.clientCode, drpt))
                    {
                        // An enabled action is shown with its title and subtitle on two lines. A
                        // highlighted one gets the short-info background, and others get the
                        // normal button background.
                        if (drpt.enabled1) {
                            if (drpt.highlighted1) {DopInfo1.setBackground(done_background);
                            } else DopInfo1.setBackground(main_background);
                            DopInfo1.setVisibility(View.VISIBLE);
                            DopInfo1.setText(Html.fromHtml(drpt.title1+"<br>"+drpt.subtitle1));
                            DopInfo1.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,
                                    0.0f));
                            DopInfo1.setEnabled(true);
                        } else {
                            // A disabled action is hidden, its width is set to 0 and its text is
                            // cleared, while it keeps a layout weight of 1.
                            DopInfo1.setVisibility(View.INVISIBLE);
                            DopInfo1.setWidth(0);
                            DopInfo1.setText(null);
                            DopInfo1.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,
                                    1.0f));
                        }
                        if (drpt.enabled2) {
                            if (drpt.highlighted2) {DopInfo2.setBackground(done_background);
                            } else DopInfo2.setBackground(main_background);
                            DopInfo2.setVisibility(View.VISIBLE);
                            DopInfo2.setText(Html.fromHtml(drpt.title2+"<br>"+drpt.subtitle2));
                            DopInfo2.setEnabled(true);
                        }
                        else {
                            DopInfo2.setVisibility(View.INVISIBLE);
                            DopInfo2.setWidth(0);
                            DopInfo2.setText(null);
                            DopInfo2.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,
                                    1.0f));
                        }

                        if (drpt.enabled3) {
                            if (drpt.highlighted3) {DopInfo3.setBackground(done_background);
                            } else DopInfo3.setBackground(main_background);
                            DopInfo3.setVisibility(View.VISIBLE);
                            DopInfo3.setText(Html.fromHtml(drpt.title3+"<br>"+drpt.subtitle3));
                            DopInfo3.setEnabled(true);
                        }
                        else {
                            DopInfo3.setVisibility(View.INVISIBLE);
                            DopInfo3.setWidth(0);
                            DopInfo3.setText(null);
                            DopInfo3.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,
                                    1.0f));
                        }
                    } else  {
                        // Without detail data, the first two actions are hidden. The third stays
                        // visible but disabled and empty, filling the row.
                        DopInfo1.setVisibility(View.INVISIBLE);
                        DopInfo1.setWidth(0);
                        DopInfo1.setText(null);
                        DopInfo1.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,
                                1.0f));
                        DopInfo2.setVisibility(View.INVISIBLE);
                        DopInfo2.setWidth(0);
                        DopInfo2.setText(null);
                        DopInfo2.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,
                                1.0f));
                        DopInfo3.setVisibility(View.VISIBLE);
                        DopInfo3.setEnabled(false);
                        DopInfo3.setText("");
                        DopInfo3.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,
                                0.0f));
                    }

                    stepCounter+=1;
                    // State 8 disables all three actions and collapses the bottom parameter panel
                    // to height 0. Any other state restores its natural height.
                    if (firstOrder.stateId == 8) {
                        DopInfo1.setEnabled(false);
                        DopInfo2.setEnabled(false);
                        DopInfo3.setEnabled(false);
                        ButtomTaxoParam.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,0));
                    } else {
                        ButtomTaxoParam.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    }

                    Drawable backgroud_start = activity.getResources().getDrawable(R.drawable.street_top_item, getActivity().getTheme());
                    if ((firstOrder.stateId == 3) || (firstOrder.stateId == 4) || (firstOrder.stateId == 9)) backgroud_start.setColorFilter(getResources().getColor(android.R.color.holo_orange_light), PorterDuff.Mode.MULTIPLY);


                    // Refreshes the left and centre action buttons for the current statusCode.
                    // This runs after the panels above are sized.
                    updateButtonsFor(firstOrder.tariff.statusCode);

                    // Listing the state in zoneIds disables the tariff button. Leaving it out
                    // enables the button. setEnabled is called only when the state actually
                    // changes.
                    if (!(containsInt(firstOrder.stateId, firstOrder.tariff.zoneIds))) {
                        if (tariff_button.isEnabled()==false) tariff_button.setEnabled(true);
                    } else {
                        if (tariff_button.isEnabled()==true) tariff_button.setEnabled(false);
                    }

                    // States listed in vehicleIds hide the money and payment labels. The check on
                    // money_text alone decides whether all three change.
                    if (!(containsInt(firstOrder.stateId, firstOrder.tariff.vehicleIds))) {
                        if (money_text.getVisibility()!=View.VISIBLE) {
                            money_text.setVisibility(View.VISIBLE);
                            money_text.setVisibility(View.VISIBLE);
                            typePay1.setVisibility(View.VISIBLE);
                            typePay1.setVisibility(View.VISIBLE);
                            typePay2.setVisibility(View.VISIBLE);
                            typePay2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (money_text.getVisibility()!=View.INVISIBLE) {
                            money_text.setVisibility(View.INVISIBLE);
                            typePay1.setVisibility(View.INVISIBLE);
                            typePay2.setVisibility(View.INVISIBLE);
                        }
                    }
                    // State 8 collapses the dial panel. Otherwise each call button is shown only
                    // when its number field (extraInfo for the client, rawMessage for the
                    // dispatcher) is non-empty.
                    if (firstOrder.stateId == 8) {
                        DialPanel.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,0));
                    } else {

                        DialPanel.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                        if (!(firstOrder.tariff.extraInfo.equals(""))) {
                            DialClient.setVisibility(View.VISIBLE);
                        } else DialClient.setVisibility(View.INVISIBLE);
                        if (!(firstOrder.tariff.rawMessage.equals(""))) {
                            DialDisp.setVisibility(View.VISIBLE);
                        } else DialDisp.setVisibility(View.INVISIBLE);

                    }

                    // currentValue remembers the last order whose details were requested, so the
                    // show_taxo request is sent only once each time the displayed order changes.
                    // It is updated before sending.
                    if (!(((MainActivity)activity).currentValue.equals(firstOrder.tariff.clientCode))){
                        String groupCode = "";
                        // The tariff group is looked up by tariff.comment. If none is found, a
                        // get_tariff request is sent below as well.
                        OrderManager.Tariff tariffItem = ((MainActivity)activity).orderStore.findGroupByCode(firstOrder.tariff.comment);
                        if (tariffItem != null) {
                            groupCode = tariffItem.code;
                        }
                        String stringRequest = "";
                        // The packet is built as XML or JSON depending on AppUtils.format. Any
                        // other value sends an empty string.
                        if ( AppUtils.format.equals("xml"))
                        {
                            stringRequest = "<mdv ver=\"1\" command=\"update_request\" type=\"show_taxo\" orderid=\""+firstOrder.tariff.clientCode+"\" ></mdv>";
                        }
                        if ( AppUtils.format.equals("json"))
                        {
                            stringRequest = "{ \"cmd\":\"update_request\", \"type\":\"show_taxo\", ";
                            stringRequest += "\"orderid\":\""+firstOrder.tariff.clientCode+"\" ";
                            stringRequest += "}";
                        }

                        ((MainActivity)activity).currentValue = firstOrder.tariff.clientCode;
                        ((MainActivity)activity).sendXmlPacket(
                                stringRequest,
                                Boolean.valueOf(true),
                                Boolean.valueOf(false),
                                TimeUtil.deadlineAfter(30),
                                Boolean.valueOf(false));
                        // Tariff not known locally: request it as well
                        if (groupCode.equals("")){
                            if ( AppUtils.format.equals("xml"))
                            {
                                stringRequest = "<mdv ver=\"1\" command=\"update_request\" type=\"get_tariff\" tariff_uuid=\""+firstOrder.tariff.comment+"\" orderid=\""+firstOrder.tariff.clientCode+"\" ></mdv>";
                            }
                            if ( AppUtils.format.equals("json"))
                            {
                                stringRequest = "{ \"cmd\":\"update_request\", \"type\":\"get_tariff\", ";
                                stringRequest += "\"orderid\":\""+firstOrder.tariff.clientCode+"\", ";
                                stringRequest += "\"tariff_uuid\":\""+firstOrder.tariff.comment+"\" ";
                                stringRequest += "}";
                            }
                            ((MainActivity)activity).sendXmlPacket(
                                    stringRequest,
                                    Boolean.valueOf(true),
                                    Boolean.valueOf(false),
                                    TimeUtil.deadlineAfter(20),
                                    Boolean.valueOf(false));
                        }
                    }

                    // Redraws the stop list from the adapter set in onCreateView. The height is
                    // then recomputed, so the list shows every stop without scrolling.
                    ListView list_view = (ListView)rootView.findViewById(R.id.addr_order);
                    OrderData localOrder = ((MainActivity)activity).orderStore.currentOrder.tariff;
                    StreetListAdapter streetListAdapter = (StreetListAdapter)list_view.getAdapter();
                    streetListAdapter.notifyDataSetChanged();
                    measureListHeight(list_view);

                }
            }
        } catch (Exception e) {
            // Any failure above ends here. The views keep whatever the finished steps had already
            // written.
            Log.e("iTaxi_TaxoOrder", " Ошибка UPDATE таксометр "+e.getMessage());

            // Reports only when there is an order and it differs from the last one reported.
            // Repeated failures on the same order send nothing more.
            if ((firstOrder != null) && !lastOrderId.equals(firstOrder.tariff.clientCode)) {
                String msg = "";
                if ( AppUtils.format.equals("xml"))
                {
                    // The XML report carries the escaped exception text and stepCounter. The JSON
                    // report carries the text only.
                    msg = "<mdv ver=\"1\" command=\"update_request\" type=\"show_taxo_err\" orderid=\""+firstOrder.tariff.clientCode+"\" ><msg>" + AppUtils.escapeForFormat(e.toString()) + "</msg><step>"+stepCounter+"</step> </mdv>";
                }
                if ( AppUtils.format.equals("json"))
                {
                    msg = "{ \"cmd\":\"update_request\", \"type\":\"show_taxo_err\", ";
                    msg += "\"orderid\":\""+firstOrder.tariff.clientCode+"\", ";
                    msg += "\"msg\":\"" + AppUtils.escapeForFormat(e.toString()) + "\" ";
                    msg += "}";
                }
                // Recorded before sending, so a failure inside sendXmlPacket still blocks a second
                // report for this order.
                lastOrderId = firstOrder.tariff.clientCode;
                ((MainActivity)activity).sendXmlPacket(
                        msg,
                        Boolean.valueOf(true),
                        Boolean.valueOf(false),
                        TimeUtil.deadlineAfter(20),
                        Boolean.valueOf(false));
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        // The super call only marks the callback as called. The activity is kept for every later
        // cast to MainActivity.
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Unboxes each element with an int cast, so the list must hold Integer values. Any other type
     * throws ClassCastException, and a null element throws NullPointerException. An empty list
     * gives false.
     */
    public static Boolean containsInt(int item, ArrayList list){
        Boolean contains = false;
        for (int i=0; i< list.size();i++) {
            if (((int)list.get(i)) == item) return true;
        }
        return contains;
    }

    /**
     * Reads colorControlHighlight from the activity's theme. The result is 0 when the attribute is
     * not set. The array is recycled in finally, even though the method returns from inside the
     * try.
     */
    public static int getHighlightColor(Activity context) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, new int[]{R.attr.colorControlHighlight});
        try {
            return obtainStyledAttributes.getColor(0, 0);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }



    /**
     * Sets the list height to the sum of all row heights plus the dividers between them, so the
     * list can sit inside a scrolling parent fully expanded. It does nothing without an adapter.
     */
    public static void measureListHeight(ListView listView)
    {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Only the width is given to the measure spec, in UNSPECIFIED mode. The same row view is
        // passed back to getView for every row, so the adapter may reuse it.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        int x = 0;
        for (; x < listAdapter.getCount(); x++)
        {
            view = listAdapter.getView(x, view, listView);
            if (x == 0) {
                // The first row gets params here because measuring it needs them.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 40px with 2px dividers give 120 + 2 × 2 = 124. With no rows,
        // the height becomes minus the divider height.
        params.height = (totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }



    @Override
    public final void onStart() {
        // The super call only marks the callback as called.
        super.onStart();
    }



    @Override
    public final void onResume() {
        // Calls the super method, then refreshes everything from the
        // current order each time the fragment resumes.
        super.onResume();
        updateView();
    }



    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        try {
            // The layout is inflated from the activity's inflater without a parent, so the
            // container argument is not used.
            View localView = activity.getLayoutInflater().inflate(R.layout.taximetr, null);
            rootView = localView;
            Button bid_inc = (Button)rootView.findViewById(R.id.inc_bid);
            // Raises the bid by one step and marks it as not yet sent. The label changes on the
            // next updateView.
            bid_inc.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        OrderState firstOrder = ((MainActivity)activity).orderStore.currentOrder;
                        firstOrder.tariff.maxDistance = firstOrder.tariff.maxDistance + firstOrder.tariff.routeDuration;
                        firstOrder.tariff.isCancelled = true;
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err Trade1 JSON :" + e.getMessage());
                    }
                }
            });

            Button bid_dec = (Button)rootView.findViewById(R.id.dec_bid);
            bid_dec.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        OrderState firstOrder = ((MainActivity)activity).orderStore.currentOrder;
                        // Lowers the bid by one step, but never below minBid. For example, a bid
                        // of 250 with step 10 and minBid 245 becomes 240, which is then raised to
                        // 245.
                        firstOrder.tariff.maxDistance = firstOrder.tariff.maxDistance - firstOrder.tariff.routeDuration;
                        firstOrder.tariff.isCancelled = true;
                        if (firstOrder.tariff.maxDistance < firstOrder.tariff.minBid)
                            firstOrder.tariff.maxDistance = firstOrder.tariff.minBid;
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err Trade2 JSON :" + e.getMessage());
                    }
                }
            });

            Button bid_bid = (Button)rootView.findViewById(R.id.bid);
            bid_bid.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    String stringRequest = "";
                    try {
                        // Sends only a bid that was changed since the last send. The flag is
                        // cleared before sending, so a second tap sends nothing until the bid
                        // changes again.
                        if (((MainActivity)activity).orderStore.currentOrder.tariff.isCancelled == false) return;
                        // The bid sent is tariff.maxDistance, the same value that updateView shows
                        // on the bid button.
                        if ( AppUtils.format.equals("xml"))
                        {
                            stringRequest = "<mdv ver=\"1\" command=\"auction_bid\" orderid=\""+((MainActivity)activity).orderStore.currentOrder.tariff.clientCode+"\" bid=\""+((MainActivity)activity).orderStore.currentOrder.tariff.maxDistance+"\" > </mdv>";
                        }
                        if ( AppUtils.format.equals("json"))
                        {
                            stringRequest = "{ \"cmd\":\"auction_bid\", ";
                            stringRequest += "\"orderid\":\""+((MainActivity)activity).orderStore.currentOrder.tariff.clientCode+"\", ";
                            stringRequest += "\"bid\":\""+((MainActivity)activity).orderStore.currentOrder.tariff.maxDistance+"\" ";
                            stringRequest += "}";
                        }

                        ((MainActivity)activity).orderStore.currentOrder.tariff.isCancelled = false;
                        ((MainActivity)activity).sendXmlPacket(
                                stringRequest,
                                Boolean.valueOf(true),
                                Boolean.valueOf(true),
                                TimeUtil.deadlineAfter(15),
                                Boolean.valueOf(false));
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err Trade3 JSON :" + e.getMessage());
                    }
                }
            });



            Button callClient = (Button)rootView.findViewById(R.id.ButtonDialClient);
            callClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        // When extraInfo is the call_through_ats marker, the activity gets an
                        // event with the order's clientCode instead of dialling. Any other value
                        // is dialled as a phone number.
                        if (((MainActivity)activity).orderStore.currentOrder.tariff.extraInfo.equals("call_through_ats")) {
                            ((MainActivity)activity).sendEventMessage(""+((MainActivity)activity).orderStore.currentOrder.tariff.clientCode);
                        } else {
                            // A VIEW intent on a tel: URI opens the dialer with the number filled
                            // in. It does not start the call.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri
                                    .parse(String.format("tel:" + ((MainActivity)activity).orderStore.currentOrder.tariff.extraInfo)));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err Dial1 JSON :" + e.getMessage());
                    }
                }
            });

            Button callDisp = (Button)rootView.findViewById(R.id.ButtonDialDisp);
            callDisp.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        // Dials tariff.rawMessage, the same field that controls whether this
                        // button is visible in updateView.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri
                                .parse(String.format("tel:" + ((MainActivity)activity).orderStore.currentOrder.tariff.rawMessage)));
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err Dial2 JSON :" + e.getMessage());
                    }
                }
            });

            Button helpClient = (Button)rootView.findViewById(R.id.ButtonHelpOrder);
            helpClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        Bundle localBundle = new Bundle();
                        // The help dialog 45 gets the order's clientCode as order_uuid and an
                        // empty numzakaz.
                        localBundle.putString("order_uuid", ((MainActivity)activity).orderStore.currentOrder.tariff.clientCode);
                        localBundle.putString("numzakaz", "");
                        activity.showDialog(45, localBundle);
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err Dial3 JSON :" + e.getMessage());
                    }
                }
            });

            LinearLayout startAddr = (LinearLayout)rootView.findViewById(R.id.PannelStartAdr);
            startAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        // Tapping the start address panel opens dialog 31 for the pickup point
                        // through navigateToStart.
                        navigateToStart();
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err NavigateStartAddr JSON :" + e.getMessage());
                    }
                }
            });

            Button addEquip = (Button)rootView.findViewById(R.id.equip_button);
            addEquip.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        // The equipment button opens dialog 24 and the tariff button opens dialog
                        // 25. Neither passes any arguments.
                        activity.showDialog(24);
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err SelEquip JSON :" + e.getMessage());
                    }
                }
            });

            iButtonTaxo showDetailTariff = (iButtonTaxo)rootView.findViewById(R.id.tariff_button);
            showDetailTariff.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        activity.showDialog(25);
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err ShowDetail JSON :" + e.getMessage());
                    }
                }
            });


            Button hd1Button = (Button)rootView.findViewById(R.id.DopActive1);
            hd1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    // The three extra actions call activateHandMargin with the order's clientCode
                    // and their index: 0, 1 or 2.
                    try {
                        ((MainActivity)activity).activateHandMargin(((MainActivity)activity).orderStore.currentOrder.tariff.clientCode, 0);
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err DopAct1 JSON :" + e.getMessage());
                    }
                }
            });


            Button hd2Button = (Button)rootView.findViewById(R.id.DopActive2);
            hd2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        ((MainActivity)activity).activateHandMargin(((MainActivity)activity).orderStore.currentOrder.tariff.clientCode, 1);
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err DopAct2 JSON :" + e.getMessage());
                    }
                }
            });


            Button hd3Button = (Button)rootView.findViewById(R.id.DopActive3);
            hd3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View paramAnonymousView) {
                    try {
                        ((MainActivity)activity).activateHandMargin(((MainActivity)activity).orderStore.currentOrder.tariff.clientCode, 2);
                    } catch (Exception e) {
                        Log.e("iTaxi_TaxoOrder", "Err DopAct3 JSON :" + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            Log.e("iTaxi_TaxoOrder", "Err onCreate form: " + e.getMessage());
        }
        // The preferences are read after wiring. A failed inflate leaves rootView null, so this
        // block then ends in its catch.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            Boolean uc = prefs.getBoolean("UseDefConfigFonts", true);
            // Custom sizes apply only when UseDefConfigFonts is false. Otherwise the layout's own
            // sizes stay.
            if (uc == false) {
                // ShowTaxoFont is stored as a string offset. A value that does not parse throws
                // and skips all font changes.
                int jmp = Integer.parseInt(prefs.getString("ShowTaxoFont", "0"));
                TextView view = (TextView)rootView.findViewById(R.id.Start_textView);
                TextView commentty = (TextView)rootView.findViewById(R.id.Comment_textView);
                TextView priceBound = (TextView)rootView.findViewById(R.id.money_text);
                TextView dTimer = (TextView)rootView.findViewById(R.id.timepodachi_textView);
                TextView cTimer = (TextView)rootView.findViewById(R.id.timepodachi_textView1);
                TextView driverTimer = (TextView)rootView.findViewById(R.id.timepodachi_textView2);
                // Unit 0 is pixels, so each label grows by jmp pixels from its current size. For
                // example, 30px with jmp 4 becomes 34px.
                view.setTextSize(0, view.getTextSize() + jmp);
                commentty.setTextSize(0, commentty.getTextSize() + jmp);
                dTimer.setTextSize(0, dTimer.getTextSize() + jmp);
                cTimer.setTextSize(0, cTimer.getTextSize() + jmp);
                driverTimer.setTextSize(0, driverTimer.getTextSize() + jmp);
                // The price label is set in sp. Its current pixel size is converted back to sp,
                // and 1.7 × jmp is added. For example, 40px at scaledDensity 2 with jmp 4 gives 20
                // + 6.8 = 26.8sp.
                priceBound.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)(jmp * 1.7 +
                        priceBound.getTextSize()/this.activity.getResources().getDisplayMetrics().scaledDensity));



                TextView clientPhone = (TextView)rootView.findViewById(R.id.Start_region_str);
                clientPhone.setTextSize(0, clientPhone.getTextSize() + jmp);
                TextView typeExt = (TextView)rootView.findViewById(R.id.TypeExtOrder);
                typeExt.setTextSize(0, typeExt.getTextSize() + jmp);

                TextView subventionText = (TextView)rootView.findViewById(R.id.subvention);
                subventionText.setTextSize(0, subventionText.getTextSize() + jmp);

                clientPhone = (TextView)rootView.findViewById(R.id.speed_textView);
                clientPhone.setTextSize(0, clientPhone.getTextSize() + jmp);
                clientPhone = (TextView)rootView.findViewById(R.id.type_pay1);
                clientPhone.setTextSize(0, clientPhone.getTextSize() + jmp);
                clientPhone = (TextView)rootView.findViewById(R.id.type_pay2);
                clientPhone.setTextSize(0, clientPhone.getTextSize() + jmp);

                clientPhone = (TextView)rootView.findViewById(R.id.dist_textView);
                clientPhone.setTextSize(0, clientPhone.getTextSize() + jmp);
                clientPhone = (TextView)rootView.findViewById(R.id.time_textView);
                clientPhone.setTextSize(0, clientPhone.getTextSize() + jmp);
                clientPhone = (TextView)rootView.findViewById(R.id.image_start);

            }
        } catch (Exception e) {
            Log.e("iTaxi_TaxoOrder", "Err "+e.getMessage());
        }


        try {
            // The stop list gets a fresh adapter, the tap listener and an initial height before
            // the first updateView refreshes it.
            ListView firstOrderView = (ListView)rootView.findViewById(R.id.addr_order);
            OrderData localOrder = ((MainActivity)activity).orderStore.currentOrder.tariff;
            StreetListAdapter streetAdapter = new StreetListAdapter(this.activity);
            firstOrderView.setAdapter(streetAdapter);
            firstOrderView.setOnItemClickListener(stopClickListener);
            measureListHeight(firstOrderView);
        } catch (Exception e) {
            Log.e("iTaxi_TaxoOrder", "Error load FistOrder "+e.getMessage());
        }
        try {
            // Fills the screen once right after creation. onResume calls updateView again later.
            updateView();
        } catch (Exception e) {
            Log.e("iTaxi_TaxoOrder", "Error Update: "+e.getMessage());
        }
        return rootView;
    }

    /**
     * butIn picks the slot: 1 is the left button, 2 the centre and 3 the right. Any other value
     * changes nothing. The state is stored in the button's tag.
     */
    public final void setButton(int butIn, int butState, int butImgInt, String butTitle){
        iButtonN1 butPanel=null;
        if (butIn ==1)butPanel = (iButtonN1)rootView.findViewById(R.id.LeftButton);
        if (butIn ==2)butPanel = (iButtonN1)rootView.findViewById(R.id.CenterButton);
        if (butIn ==3)butPanel = (iButtonN1)rootView.findViewById(R.id.RigthButton);
        if (butPanel!=null) {
            butPanel.setTextAndIcon(butTitle, butImgInt);
            butPanel.tag = butState;
        }

    }



    /**
     * Blanks the chosen slot with an empty title and icon 0, and sets its tag to -1.
     */
    public final void clearButton(int butIn){
        iButtonN1 butPanel=null;
        if (butIn ==1)butPanel = (iButtonN1)rootView.findViewById(R.id.LeftButton);
        if (butIn ==2)butPanel = (iButtonN1)rootView.findViewById(R.id.CenterButton);
        if (butIn ==3)butPanel = (iButtonN1)rootView.findViewById(R.id.RigthButton);
        if (butPanel!=null) {
            butPanel.setTextAndIcon("",0);
            butPanel.tag = -1;
        }
    }

    /**
     * Asks the store which action belongs to slots 1 and 2 for this status. The right slot is not
     * touched here.
     */
    public final void updateButtonsFor(int statusCode) {
        String butTitle="";
        try {
            // With no current order, the activity's cancelPending runs and no button changes.
            if (((MainActivity)activity).orderStore.currentOrder == null) {
                ((MainActivity)activity).cancelPending();
                return;
            }
            String id = ((MainActivity)activity).orderStore.currentOrder.tariff.clientCode;

            // When resolveResult accepts the slot, the values in currentOrderState, lastMessage
            // and lastInfo are read right after it. So this call must come first.
            if (((MainActivity)activity).orderStore.resolveResult(statusCode, 1, id)) {
                int butId = ((MainActivity)activity).orderStore.currentOrderState;
                butTitle = ((MainActivity)activity).orderStore.lastMessage;
                String butInfo = ((MainActivity)activity).orderStore.lastInfo;
                int tmpImg_idx = 0;

                if (butTitle != "") {
                    // lastMessage is used as a drawable resource name. A name with no matching
                    // drawable gives id 0. The button text is lastInfo.
                    tmpImg_idx = activity.getResources().getIdentifier(butTitle, "drawable", activity.getPackageName());
                    setButton(1, butId, tmpImg_idx, butInfo);
                } else {
                    clearButton(1);
                }

            }

            if (((MainActivity)activity).orderStore.resolveResult(statusCode, 2, id)) {
                int butId = ((MainActivity)activity).orderStore.currentOrderState;
                butTitle = ((MainActivity)activity).orderStore.lastMessage;
                String butInfo = ((MainActivity)activity).orderStore.lastInfo;
                int tmpImg_idx = 0;

                if (butTitle != "") {
                    tmpImg_idx = activity.getResources().getIdentifier(butTitle, "drawable", activity.getPackageName());
                    setButton(2, butId, tmpImg_idx, butInfo);
                } else {
                    clearButton(2);
                }

            }
        } catch (Exception e) {
            Log.e("iTaxi_TaxoOrder", "JSON :" + e.getMessage());
        }
    }

    /**
     * Downloads a client photo off the UI thread and stores it on the OrderData it was created
     * for, which need not be the order shown when it finishes.
     */
    public final class PhotoLoadTask extends AsyncTask {
        public OrderData order;

        public PhotoLoadTask(OrderData order) {
            this.order = order;
        }



        @Override
        public final Object doInBackground(Object[] paramArrayOfObject) {
            // The single argument is the photo URL taken from driverNote.
            String photoUrl = ((String[]) paramArrayOfObject)[0];
            Bitmap localBitmap = null;
            try {
                // Spaces in the URL are encoded as %20 before opening it.
                String str1 = photoUrl.replace(" ", "%20");
                Log.d("iTaxi_TaxoOrder", "StartLoad: " + str1);
                // try-with-resources closes the stream even when decoding throws. decodeStream
                // gives null for data it cannot decode.
                try (InputStream in = new URL(str1).openStream()) {
                    localBitmap = BitmapFactory.decodeStream(in);
                }
                Log.d("iTaxi_TaxoOrder", localBitmap != null ? "FinishLoad: " + str1 : "FinishLoad ERROR ");
            } catch (Exception e) {
                String message = e.getMessage();
                Objects.requireNonNull(message);
                Log.e("iTaxi_TaxoOrder", message);
            }
            // Returns null on any failure. onPostExecute turns that into seats 1.
            return localBitmap;
        }

        @Override
        public final void onPostExecute(Object paramObject) {
            // Runs on the UI thread, so it can store the bitmap and call updateView directly.
            Bitmap localObject = (Bitmap) paramObject;
            try {
                this.order.photo = localObject;
                // seats stays 1 when the download failed, so the image view keeps the
                // placeholder.
                this.order.seats = localObject != null ? 2 : 1;
                updateView();
            } catch (Exception e) {
                Log.e("iTaxi_TaxoOrder", "Err OnPostExec: "+e.getMessage());
            }
        }
    }

    /**
     * Opens dialog 31 for the pickup point, with startAddress, startLat and startLon under the
     * same keys that the stop list uses.
     */
    public final void navigateToStart() {
        Bundle args;

        try {
            OrderState firstOrder = ((MainActivity)activity).orderStore.currentOrder;

            args = new Bundle();
            args.putString("Stop", ((MainActivity)activity).orderStore.currentOrder.tariff.startAddress);
            args.putDouble("lat", ((MainActivity)activity).orderStore.currentOrder.tariff.startLat);
            args.putDouble("long", ((MainActivity)activity).orderStore.currentOrder.tariff.startLon);

            activity.showDialog(31, args);
        } catch (Exception e) {
            Log.e("iTaxi_TaxoOrder", e.getMessage());
        }
    }
}
