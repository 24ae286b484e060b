/*
 * Drives a driver's order screen: a tabbed pager with order, chat and map pages sits above three
 * buttons whose integer tag fields choose what a press does. Presses lead to order-store status
 * changes, host dialogs, calculator or web-form activities, and status or end-of-order packets
 * built as XML or JSON text according to AppUtils.format. setButtonStatus asks the order store
 * which label, icon and tag the left and center buttons get for a status, and update() applies
 * that and refreshes the visible page. onAttach must run before onCreateView, because the methods
 * cast the stored activity to MainActivity, and the buttons exist only once rootView is inflated.
 */
package solrato.iTaxi.driver;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.orders.AppUtils;
import app.orders.CancelOrderDialog;
import app.orders.ChatFragment;
import app.orders.OrderState;
import app.orders.OrdersMapFragment;
import app.orders.TimeUtil;
import app.orders.TrackState;
import app.orders.TreeNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import solrato.iTaxi.taxi068.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the host activity and inflated view in public fields so the static handleCenterButton can
 * reach them through the instance it is given.
 */
public final class TaxoFragment extends Fragment {
    /**
     * Set by onCreateView; setButton, resetButton, the click handlers and onDestroy find buttons
     * through it, so they need the view to exist first.
     */
    public View rootView = null;
    /**
     * Set by onAttach and cast to MainActivity by nearly every method; it is null until the
     * fragment is attached.
     */
    public Activity activity = null;
    /**
     * Created anew on each onCreateView; update() reaches the adapter through
     * viewPager.getAdapter() rather than this field.
     */
    public TaxoPagerAdapter adapter;
    /**
     * Stays null until onCreateView runs, which update() checks before touching pages.
     */
    public ViewPager viewPager;

    public TaxoFragment() {
    }

    //Создание фрагмента
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must provide viewpager, sliding_tabs and the LeftButton, CenterButton and
        // RigthButton ids, since each is looked up and cast directly.
        rootView = inflater.inflate(R.layout.driver_cabinet_n1, container, false);
        // Set up the ViewPager with the sections adapter.
        adapter = new TaxoPagerAdapter(((MainActivity) activity).getSupportFragmentManager());
        // The adapter uses the activity's support fragment manager, so MainActivity's manager
        // holds the pages. Page order matters: update() casts the page at tab 0 to
        // TaxoOrderFragment, tab 1 to ChatFragment and tab 2 to OrdersMapFragment, so reordering
        // these adds means changing those casts too.
        TaxoOrderFragment orderFragment = new TaxoOrderFragment();
        String taximeterTitle = activity.getString(R.string.taximeter);
        adapter.fragments.add(0, orderFragment);
        adapter.titles.add(0, taximeterTitle);
        ChatFragment chatFragment = new ChatFragment();
        String chatTitle = activity.getString(R.string.Chat);
        adapter.fragments.add(1, chatFragment);      //Как 1 страница используем чат
        adapter.titles.add(1, chatTitle);
        OrdersMapFragment mapFragment = new OrdersMapFragment();
        String mapTitle = activity.getString(R.string.OrderOnMap);
        adapter.fragments.add(2, mapFragment);
        adapter.titles.add(2, mapTitle);

        // All three pages and titles are in the lists before setAdapter, so the pager sees a count
        // of three from the start.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        // The tab strip takes its labels from getPageTitle, that is from the titles list.
        tabLayout.setupWithViewPager(viewPager);


////////// Задаём кнопки /////////////
        setButton(2, 100, R.drawable.a4b, getResources().getString(R.string.Close));
        // Initial tags are 100 for the center button and 200 for the left and right ones. update()
        // below can replace the left and center settings through setButtonStatus when an order is
        // current; the right button's tag is never read by its handler.
        setButton(1, 200, R.drawable.a2b, getResources().getString(R.string.Update));
        // The right button's label is whatever MainActivity.getExternalMapName returns.
        setButton(3, 200, R.drawable.map_bm, ((MainActivity) activity).getExternalMapName());
        // A failure while wiring the handlers or inside update() is only logged and the view is
        // still returned; handlers after the failing step stay unwired.
        try {

////////// Обработчик нажатия правой кнопки фрагмента //////////////
            iButtonN1 RigthButton = (iButtonN1) rootView.findViewById(R.id.RigthButton);
            // The right button ignores its tag and always passes 1 to MainActivity.handleMenuItem.
            RigthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    try {
                        ((MainActivity) activity).handleMenuItem(1);
                    } catch (Exception localException) {
                        Log.e("iTaxi_Taxo", "Err RightButton JSON :" + localException.getMessage());
                    }
                }
            });
////////// Обработчик нажатия центральной кнопки фрагмента //////////////
            iButtonN1 CenterButton = (iButtonN1) rootView.findViewById(R.id.CenterButton);
            // The static handler rereads the center button's tag at press time, so tags set later
            // by setButtonStatus take effect without rewiring the listener.
            CenterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    try {
                        handleCenterButton(TaxoFragment.this);
                    } catch (Exception localException) {
                        Log.e("iTaxi_Taxo", "Err ChatButton JSON :" + localException.getMessage());
                    }
                }
            });
////////// Обработчик нажатия левой кнопки фрагмента //////////////
            iButtonN1 LeftButton = (iButtonN1) rootView.findViewById(R.id.LeftButton);
            // onLeftButtonClick also reads the left button's tag at press time; its exceptions are
            // mostly caught inside, this catch covers the rest.
            LeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    try {
                        onLeftButtonClick();
                    } catch (Exception localException) {
                        Log.e("iTaxi_Taxo", "Err LeftButton JSON :" + localException.getMessage());
                    }
                }
            });

            // update() runs last, after the defaults above, so status-based labels and tags
            // overwrite the defaults rather than the reverse.
            update();
        } catch (Exception localException) {
            Log.e("iTaxi_Taxo", "Err TaxoForm Update: " + localException.getMessage());
        }
        return rootView;
    }

    /**
     * Dispatches on the center button's tag: 1001, -1 (set by resetButton) and 1000 do nothing;
     * 3000 opens a web form; 100 and 500 report a status; 110 and 111 ask for a cancel reason; any
     * other tag shows host dialog 2 with the order id and tag. Any failure, such as no current
     * order, is only logged.
     */
    public static void handleCenterButton(TaxoFragment fragment) {
        iButtonN1 CenterButton = fragment.rootView.findViewById(R.id.CenterButton);
        Log.d("iTaxi_Taxo", "Center:" + CenterButton.tag);

        try {
            switch (CenterButton.tag) {
                case 1001:
                case -1:
                    break;

                // The web form gets the page text from readStblPage and a note from getNoteText
                // for the current order, plus a URL on port 6532 of the getServerIp address
                // carrying the store's first order id and the device id passed through
                // byteEncoder.
                case 3000:

                    // Строки для html-формы:
                    final String ParamInfo = ((MainActivity) fragment.activity).orderStore.readStblPage(((MainActivity) fragment.activity).orderStore.currentOrder.tariff.clientCode);
                    final String NoteText = ((MainActivity) fragment.activity).orderStore.getNoteText(((MainActivity) fragment.activity).orderStore.currentOrder.tariff.clientCode);
                    final String IpAddress = fragment.getServerIp();
                    String Order_ID = ((MainActivity) fragment.activity).orderStore.getFirstOrderId();
                    String Device_ID = ((MainActivity) fragment.activity).byteEncoder.encodeBytes(AppUtils.deviceId.getBytes());

                    // Вызываем html-форму:
                    Uri webpage = Uri.parse("http://" + IpAddress + ":6532/?Command=200&Order_ID=" + Order_ID + "&IDDevice=" + Device_ID);

                    Intent intent = new Intent(fragment.activity, TWebView_form.class);
                    intent.putExtra("URL", webpage.toString());
                    intent.putExtra("ParamInfo", ParamInfo);
                    intent.putExtra("HTML_TXT", NoteText);
                    // Started with request code 5 from the fragment; onActivityResult acts only on
                    // code 2, so this form's result is only logged.
                    fragment.startActivityForResult(intent, 5);
                    break;

                case 100:
                case 500:
                    Log.d("iTaxi_Taxo", "Center:" + CenterButton.tag);
                    // Both tags send a set_order_status packet with the tag as the new status, an
                    // expiry of now plus 3600 * 1000 ms (one hour), and then set the same status
                    // in the local store before calling cancelPending.
                    if ((CenterButton.tag == 100) || (CenterButton.tag == 500)) {
                        String XMLText = "";
                        // The timestamp uses local time with an English locale and the space
                        // replaced by T, giving the date, a T, then hours:minutes:seconds with no
                        // zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        long mills = System.currentTimeMillis();
                        String MillsToStr = format.format(mills).replace(" ", "T");
                        //если выбрана посылка пакета ввиде xml
                        if (AppUtils.format.equals("xml")) {
                            // If AppUtils.format is neither xml nor json, XMLText stays empty and
                            // that empty text is what sendXmlPacket receives.
                            XMLText = "<mdv ver=\"1\" command=\"set_order_status\" orderid=\"" + ((MainActivity) fragment.activity).orderStore.currentOrder.tariff.clientCode + "\" " +
                                    "status=\"" + CenterButton.tag + "\" time=\"" + MillsToStr + "\" from=\"MiddleButtonSetStatus\" />";
                        }
                        //если выбрана посылка пакета ввиде json
                        if (AppUtils.format.equals("json")) {

                            // The JSON form carries the same three values as the XML attributes:
                            // order id, tag as status, and the timestamp, all as strings.
                            XMLText = "{ \"cmd\":\"set_order_status\", \"orderid\":\"" + ((MainActivity) fragment.activity).orderStore.currentOrder.tariff.clientCode + "\", ";
                            XMLText += "\"status\":\"" + CenterButton.tag + "\", ";
                            XMLText += "\"time\":\"" + MillsToStr + "\" ";
                            XMLText += "}";
                        }

                        ((MainActivity) fragment.activity).sendXmlPacket(XMLText, true, true, System.currentTimeMillis() + (3600 * 1000), false);
                    }

                    ((MainActivity) fragment.activity).orderStore.setOrderStatus2(((MainActivity) fragment.activity).orderStore.currentOrder.tariff.clientCode, CenterButton.tag);

                    ((MainActivity) fragment.activity).cancelPending();
                    break;

                case 110:
                case 111:
//   ЗАПРОС ПРИЧИНЫ ОТМЕНЫ ЗАКАЗА ВОДИТЕЛЕМ
                    OrderState currentOrder = ((MainActivity) fragment.activity).orderStore.currentOrder;

                    // The cancel reasons are chosen by the order's current status code, not by the
                    // pressed tag: the first level-2 service node whose count equals that code is
                    // taken.
                    int Tag = ((MainActivity) fragment.activity).orderStore.currentOrder.tariff.statusCode;
                    TreeNode DirServices = null;
                    // Шукаем какую дирректорию отмены заказа возвращать
                    for (int k = 0; k < currentOrder.tariff.services.size(); k++) {
                        TreeNode node = currentOrder.tariff.services.get(k);
                        if (node.count == Tag && node.level == 2) {
                            DirServices = node;
                            break;
                        }
                    }
                    // A matching node without children counts as no reason list, so the generic
                    // dialog below is used instead.
                    if (DirServices != null && DirServices.children.size() != 0) {

                        // The dialog receives context, reason tree, order id and pressed tag as
                        // fields before it is shown under the send_anket tag.
                        CancelOrderDialog localCancelOrderDialog = new CancelOrderDialog();
                        localCancelOrderDialog.context = fragment.activity;
                        localCancelOrderDialog.reasons = DirServices;
                        localCancelOrderDialog.orderId = ((MainActivity) fragment.activity).orderStore.currentOrder.tariff.clientCode;
                        localCancelOrderDialog.statusId = CenterButton.tag;
                        // Style 1 is DialogFragment.STYLE_NO_TITLE, combined with the AppCompat
                        // alert theme.
                        localCancelOrderDialog.setStyle(1, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                        // A dialog already registered under "send_anket" is removed first when its
                        // isAdded() check holds, so the new one can take that tag.
                        androidx.fragment.app.Fragment localAbsDlg = ((MainActivity) fragment.activity).getSupportFragmentManager().findFragmentByTag("send_anket");
                        if ((localAbsDlg != null) && (localAbsDlg.isAdded())) {

                            FragmentManager manager = ((MainActivity) fragment.activity).getSupportFragmentManager();

                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.remove(localAbsDlg);
                            transaction.commit();
                        }
                        localCancelOrderDialog.show(((MainActivity) fragment.activity).getSupportFragmentManager(), "send_anket");
                    } else {
                        // Without a reason list, host dialog 38 gets the order id, the tag and the
                        // store's lastCommandText as AlarmText.
                        final Bundle args = new Bundle();
                        args.putString("ID", ((MainActivity) fragment.activity).orderStore.currentOrder.tariff.clientCode);
                        args.putInt("Tag", CenterButton.tag);
                        args.putString("AlarmText", ((MainActivity) fragment.activity).orderStore.lastCommandText);
                        ((MainActivity) fragment.activity).showDialog(38, args);
                    }
                    break;

                case 1000:
                    break;

                default:

                    // Tags handed out by setButtonStatus that match no case above end here, so an
                    // unlisted status opens dialog 2.
                    final Bundle args = new Bundle();
                    args.putString("ID", ((MainActivity) fragment.activity).orderStore.currentOrder.tariff.clientCode);
                    args.putInt("Tag", CenterButton.tag);
                    ((MainActivity) fragment.activity).showDialog(2, args);
                    break;
            }
        } catch (Exception localException) {
            Log.e("iTaxi_Taxo", "Taxo=>" + localException.getMessage());
        }
    }

    /**
     * Reads the server address from the Server_IP preference, which holds a JSON array of objects;
     * only the first object's IP string is used. Example: a stored value
     * [{"IP":"host-a"},{"IP":"host-b"}] yields host-a. An empty preference, text that is not a
     * JSON array, an empty array, or a first object lacking IP each return the fixed fallback
     * address.
     */
    public final String getServerIp() {
        // The file is reread when another process may have changed it.
        SharedPreferences prefs = activity.getSharedPreferences("solrato.iTaxi.taxi068", Context.MODE_MULTI_PROCESS);
        String ServerIP = prefs.getString("Server_IP", "");

        // Comparing with equals works because the default passed to getString is the empty string,
        // not null.
        if (ServerIP.equals("")) {
            return "127.0.0.1";
        }

        JSONArray IP;
        try {
            IP = new JSONArray(ServerIP);
        } catch (JSONException e) {
            Log.d("iTaxi_Taxo", "JSON :" + e.getMessage());
            return "127.0.0.1";
        }

        try {
            // A failure after parsing is logged at error level, while a parse failure above is
            // logged at debug level.
            if (IP.length() > 0) {
                JSONObject obj = IP.getJSONObject(0);
                String Address = obj.getString("IP");
                return Address;
            }
        } catch (Exception e) {
            Log.e("iTaxi_Taxo", "JSON :" + e.getMessage());
        }
        return "127.0.0.1";


    }

    /**
     * Обрабатывает нажатие на левую кнопку
     */
    public final void onLeftButtonClick() {
        //        Обработчик нажатия левой кнопки
        iButtonN1 LeftButton = rootView.findViewById(R.id.LeftButton);

        // A press on a disabled left button does nothing, so block() later in this method also
        // shuts off repeated presses if it disables the view.
        if (!LeftButton.isEnabled())
            return;

        // The tag is read once here for the checks below; later lines read LeftButton.tag again,
        // which holds the same value within this call.
        int Tag = LeftButton.tag;

        try {

            // Control points take priority: a non-negative index from findControlPoint for the
            // current order, the tag and the current GPS position shows a dialog for that point
            // and ends the press.
            int num = ((MainActivity) activity).orderStore.findControlPoint(((MainActivity) activity).orderStore.currentOrder.tariff.clientCode, Tag, ((MainActivity) activity).gpsData.latitude, ((MainActivity) activity).gpsData.longitude);
            if (num >= 0) {

                Bundle args = new Bundle();
                args.putString("ID", ((MainActivity) activity).orderStore.currentOrder.tariff.clientCode);
                args.putInt("NUM", num);

                // gpsData.mode 1 picks dialog 8 and any other mode picks dialog 37; both get the
                // order id and the point index as NUM.
                if (((MainActivity) activity).gpsData.mode != 1) {
                    if (((MainActivity) activity).gpsData.mode != 1) {
                        ((MainActivity) activity).showDialog(37, args);
                    }
                } else {
                    ((MainActivity) activity).showDialog(8, args);
                }

                return;
            }

            // Tag 1 ends the order, but only once every stop before the last one has a nonzero
            // stopEnd.
            if (Tag == 1) {

                OrderState order = ((MainActivity) activity).orderStore.currentOrder;
                String stopAdr = "";
                // The first unfinished stop that is not the final one opens dialog 32 and ends the
                // press. Example: with three stops where stop 0 is done and stop 1 is not, i is 1,
                // so Num is 2 and stop 1's address is shown. The final stop is never checked,
                // since i + 1 equals size there.
                for (int i = 0; i < order.tariff.stops.size(); i++) {
                    if (order.tariff.stops.get(i).stopEnd == 0 && i + 1 != order.tariff.stops.size()) {

                        // A homeId of 0 uses the full address text; otherwise street and house are
                        // joined with a single space.
                        if (order.tariff.stops.get(i).homeId == 0) {
                            stopAdr = order.tariff.stops.get(i).fullAdr;
                        } else {
                            stopAdr = order.tariff.stops.get(i).street + " " + order.tariff.stops.get(i).home;
                        }

                        Bundle args = new Bundle();
                        args.putString("Stop", stopAdr);
                        args.putInt("Num", i + 1);
                        args.putString("OrderID", order.tariff.clientCode);
                        ((MainActivity) activity).showDialog(32, args);
                        return;
                    }
                }

                TrackState state = ((MainActivity) activity).orderStore.getTrackState(((MainActivity) activity).orderStore.currentOrder.tariff.clientCode);

                // The amount sent as money comes from the track state's distance field; the
                // packet's own dist field below is always 0.0.
                double Money = state.distance;

                int edmoney = ((MainActivity) activity).orderStore.getEditMoneyType(((MainActivity) activity).orderStore.currentOrder.tariff.clientCode);

                double MaxEditMoney = ((MainActivity) activity).orderStore.getMaxLimitPay(((MainActivity) activity).orderStore.currentOrder.tariff.clientCode);

                // A positive edit-money type hands the ending to TCalcForm with request code 2,
                // finished in onActivityResult; zero or below ends the order here without a form.
                if (edmoney > 0) {
                    Intent intent = new Intent(activity, TCalcForm.class);

                    intent.putExtra("ID", ((MainActivity) activity).orderStore.currentOrder.tariff.clientCode);
                    intent.putExtra("TypeEditMoney", edmoney);
                    intent.putExtra("MaxLimitPay", MaxEditMoney);
                    intent.putExtra("TariffPay", state.driverName);
                    intent.putExtra("Tariff_ID", state.driverStatus);
                    intent.putExtra("TypePay", state.driverPhone);
                    intent.putExtra("TypePay_ID", state.driverRating);
                    intent.putExtra("DistanceOrder", state.fareAmount);
                    intent.putExtra("MarginDetailInfo", state.vehiclePlate);
                    intent.putExtra("DetailOrderCostInfo", state.vehicleName);
                    intent.putExtra("Money", Money);
                    intent.putExtra("Money_PayID1", ((MainActivity) activity).orderStore.currentOrder.tariff.paidAmount);
                    intent.putExtra("Money_PayID2", ((MainActivity) activity).orderStore.currentOrder.tariff.balance);
                    intent.putExtra("TypePayID1", ((MainActivity) activity).orderStore.currentOrder.tariff.tariffId);
                    intent.putExtra("TypePayID2", ((MainActivity) activity).orderStore.currentOrder.tariff.zone);
                    intent.putExtra("Tag", LeftButton.tag);
                    startActivityForResult(intent, 2);
                    return;
                } else {
                    // Самый простой вариант без наличи форм
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    long mills = System.currentTimeMillis();
                    String MillsToStr = format.format(mills).replace(" ", "T");

                    String XMLText = "";

                    int paycalc = 0;
                    int paycalc2 = 0;
                    double TypePayID1 = 0.0D;
                    double TypePayID2 = 0.0D;

//  Если обычный типа перевода не используем
                    OrderManager.TypePay rec = ((MainActivity) activity).orderStore.findLabel(state.driverRating);
                    if (rec.enabled == 1) {
                        paycalc = 0;
                        paycalc2 = 0;
                        TypePayID1 = 0.0D;
                        TypePayID2 = 0.0D;
                        Log.d("iTaxi_Taxo", "EndOrder TP = base ");
                    } else {
                        Log.d("iTaxi_Taxo", "EndOrder TP = mixed, OrderID: " + ((MainActivity) activity).orderStore.currentOrder.tariff.clientCode);
                        ((MainActivity) activity).orderStore.findLabel(rec.payId1);
                        ((MainActivity) activity).orderStore.findLabel(rec.payId2);
                        // In the mixed case payId1 and payId2 name the two pay types, and
                        // valueTypePayId1 says how valuePayId1 is read.
                        paycalc = rec.payId1;
                        paycalc2 = rec.payId2;

                        // Type 0 treats valuePayId1 as a fixed amount for the first pay type.
                        // Example: Money 500 and valuePayId1 200 give 200 and 300; with
                        // valuePayId1 600 the fixed part exceeds Money, so both amounts stay 0.
                        if (rec.valueTypePayId1 == 0) {
                            if (Money < rec.valuePayId1) {
                                TypePayID1 = 0.0D;
                                TypePayID2 = 0.0D;
                            } else {
                                TypePayID1 = rec.valuePayId1;
                                TypePayID2 = Money - rec.valuePayId1;
                            }
                        }
                        // Type 1 treats valuePayId1 as a percentage. Example: Money 500 and
                        // valuePayId1 20 give 500 / 100 * 20 = 100 for the first type and 400 for
                        // the second. Any other type leaves both amounts at 0 while the pay ids
                        // are still sent.
                        if (rec.valueTypePayId1 == 1) {
                            TypePayID1 = Money / 100.0D * rec.valuePayId1;
                            TypePayID2 = Money - TypePayID1;
                        }
                    }
                    // The endorder packet carries order id, tag as status, money twice (as money
                    // and moneytaxo), the tariff from state.driverStatus, the timestamp, both pay
                    // ids and amounts, and two escaped text fields from the track state.
                    if (AppUtils.format.equals("xml"))
                        XMLText = "<mdv ver=\"1\" command=\"endorder\" > <orderid>" + ((MainActivity) activity).orderStore.currentOrder.tariff.clientCode + "</orderid> <status>" + Tag + "</status> " +
                                "<dist>" + 0.0D + "</dist> <money>" + Money + "</money> <trf>" + state.driverStatus + "</trf> <time>" + MillsToStr + "</time> <moneytaxo>" + Money + "</moneytaxo> " +
                                "<payid1>" + paycalc + "</payid1> <payid2>" + paycalc2 + "</payid2> <money_payid1>" + TypePayID1 + "</money_payid1> <money_payid2>" + TypePayID2 + "</money_payid2> " +
                                "<detailordercostinfo>" + AppUtils.escapeForFormat(state.vehicleName) + "</detailordercostinfo> <margindetailinfo>" + AppUtils.escapeForFormat(state.vehiclePlate) + "</margindetailinfo> </mdv>";
                    if (AppUtils.format.equals("json")) {
                        XMLText = "{ \"cmd\":\"endorder\",  \"orderid\":\"" + ((MainActivity) activity).orderStore.currentOrder.tariff.clientCode + "\", ";
                        XMLText += " \"status\":\"" + Tag + "\", ";
                        XMLText += " \"dist\":\"" + 0.0D + "\", ";
                        XMLText += " \"money\":\"" + Money + "\", ";
                        XMLText += " \"trf\":\"" + state.driverStatus + "\", ";
                        XMLText += " \"time\":\"" + MillsToStr + "\", ";
                        XMLText += " \"moneytaxo\":\"" + Money + "\", ";
                        XMLText += " \"payid1\":\"" + paycalc + "\", ";
                        XMLText += " \"payid2\":\"" + paycalc2 + "\", ";
                        XMLText += " \"money_payid1\":\"" + TypePayID1 + "\", ";
                        XMLText += " \"money_payid2\":\"" + TypePayID2 + "\", ";
                        XMLText += " \"detailordercostinfo\":\"" + AppUtils.escapeForFormat(state.vehicleName) + "\", ";
                        XMLText += " \"margindetailinfo\":\"" + AppUtils.escapeForFormat(state.vehiclePlate) + "\" ";
                        XMLText += "}";
                    }
                    ((MainActivity) activity).sendXmlPacket(XMLText, true, false, TimeUtil.deadlineAfter(600), false);
                    ((MainActivity) activity).orderStore.setOrderStatus2(((MainActivity) activity).orderStore.currentOrder.tariff.clientCode, Tag);
                    ((MainActivity) activity).cancelPending();

                    // Priority 1 also shows dialog 44 after the order is ended, passing
                    // vehicleClass as show_time; a failure there is only logged and does not undo
                    // the send.
                    if (((MainActivity) activity).orderStore.currentOrder.tariff.priority == 1) {
                        try {
                            Bundle args = new Bundle();
                            args.putInt("show_time", ((MainActivity) activity).orderStore.currentOrder.tariff.vehicleClass);
                            ((MainActivity) activity).showDialog(44, args);
                        } catch (Exception localException) {
                            Log.d("iTaxi_Taxo", "JSON :" + localException.getMessage());
                        }
                    }
                }
                return;
            }
            // Tag 1001 is a no-op here, as it is in handleCenterButton.
            if (LeftButton.tag == 1001) {
                return;
            }
            // переход на следующий статус
            ((MainActivity) activity).orderStore.setOrderStatus2(((MainActivity) activity).orderStore.currentOrder.tariff.clientCode, LeftButton.tag);
            // The local status is set before any packet is built. Example: with tag 1000 and a
            // client code that is not all digits, parseInt throws, the outer catch logs it, and
            // the store already holds status 1000 while no packet went out and the button was not
            // blocked.
            if (LeftButton.tag == 1000) {
                //если все адреса выполнены значит можно завершать заказ
                byte[] endOrderPacket = ((MainActivity) activity).orderStore.encodeEndOrder(Integer.parseInt(((MainActivity) activity).orderStore.currentOrder.tariff.clientCode));
                ((MainActivity) activity).sendPacket(endOrderPacket, true, true, ((MainActivity) activity).orderStore.locations(((MainActivity) activity).orderStore.currentOrder.tariff.clientCode));
                // After the binary end-order packet, setButtonStatus(1000) refreshes both buttons
                // for the finished state, then the left button is blocked.
                setButtonStatus(1000);
                LeftButton.block();
                return;
            }

            // Any other tag advances the order to that status; the from attribute here is
            // NextStatus, whereas handleCenterButton sends MiddleButtonSetStatus.
            String XMLText = "";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            long mills = System.currentTimeMillis();
            String MillsToStr = format.format(mills).replace(" ", "T");

            //если выбрана посылка пакета ввиде xml
            if (AppUtils.format.equals("xml")) {
                XMLText = "<mdv ver=\"1\" command=\"set_order_status\" orderid=\"" + ((MainActivity) activity).orderStore.currentOrder.tariff.clientCode + "\" " +
                        "status=\"" + LeftButton.tag + "\" time=\"" + MillsToStr + "\" from=\"NextStatus\" />";
            }
            //если выбрана посылка пакета ввиде json
            if (AppUtils.format.equals("json")) {

                XMLText = "{ \"cmd\":\"set_order_status\", \"orderid\":\"" + ((MainActivity) activity).orderStore.currentOrder.tariff.clientCode + "\", ";
                XMLText += "\"status\":\"" + LeftButton.tag + "\", ";
                XMLText += "\"time\":\"" + MillsToStr + "\" ";
                XMLText += "}";
            }

            ((MainActivity) activity).sendXmlPacket(XMLText, true, true, TimeUtil.deadlineAfter(3600), false);

            // The button is blocked only after sendXmlPacket returns; if building or sending
            // throws, it is not blocked.
            LeftButton.block();
            ((MainActivity) activity).cancelPending();
        } catch (Exception localException) {
            Log.e("iTaxi_Taxo", "Taxo=>" + localException.getMessage());
        }
    }

    // Установка состояние кнопок в зависимости от текущего состояния
    public final void setButtonStatus(int state) {
        // Asks the order store, once per slot, whether status `state` applies to slot 1 (left
        // button) and slot 2 (center button) for the current order; without a current order it
        // only calls cancelPending.
        try {
            if (((MainActivity) activity).orderStore.currentOrder == null) {
                ((MainActivity) activity).cancelPending();
                return;
            }
            String OrderID = ((MainActivity) activity).orderStore.currentOrder.tariff.clientCode;

            // After a true result, currentOrderState, lastMessage and lastInfo are read from the
            // store at once and used as tag, drawable name and label; slot 2 reads them again
            // after its own call instead of reusing these.
            if (((MainActivity) activity).orderStore.resolveResult(state, 1, OrderID)) {

                int currentOrderState = ((MainActivity) activity).orderStore.currentOrderState;

                String iconName = ((MainActivity) activity).orderStore.lastMessage;

                String orderLabel = ((MainActivity) activity).orderStore.lastInfo;

                if (iconName != "") {

                    // getIdentifier looks the drawable up by name in the app package and returns 0
                    // when none exists, and that 0 is passed on as the icon.
                    int resId = activity.getResources().getIdentifier(iconName, "drawable", this.activity.getPackageName());

                    setButton(1, currentOrderState, resId, orderLabel);

                } else {
                    // An empty icon name clears the button and sets tag -1, which makes the center
                    // button a no-op.
                    resetButton(1);
                }

            }

            // Slot 2 repeats the same steps for the center button; a false result leaves that
            // button as it was.
            if (((MainActivity) activity).orderStore.resolveResult(state, 2, OrderID)) {
                int currentOrderState = ((MainActivity) activity).orderStore.currentOrderState;

                String iconName = ((MainActivity) activity).orderStore.lastMessage;

                String orderLabel = ((MainActivity) activity).orderStore.lastInfo;

                if (iconName != "") {

                    int resId = activity.getResources().getIdentifier(iconName, "drawable", this.activity.getPackageName());

                    setButton(2, currentOrderState, resId, orderLabel);

                } else {
                    resetButton(2);
                }

            }

        } catch (Exception localException) {
            Log.e("iTaxi_Taxo", "Err SetButtonStatus JSON :" + localException.getMessage());
        }
    }

    // Обновление формы
    public final void update() {

        // Установка состояния кнопок
        try {

            // The two try blocks are independent, so a failure while setting button states does
            // not stop the page refresh below.
            OrderState currentOrder = ((MainActivity) activity).orderStore.currentOrder;
            if (currentOrder != null) {
                setButtonStatus(currentOrder.tariff.statusCode);
            }
        } catch (Exception localException) {
            Log.e("iTaxi_Taxo", "Ошибка Taxo Update: " + localException.getMessage());
        }

        try {
            if (viewPager != null) {
                // Only the page now shown is refreshed; activeFragments has no entry for a
                // position whose page is not instantiated, and the null checks skip that case.
                int tab = viewPager.getCurrentItem();

                androidx.fragment.app.Fragment currentFragment = ((TaxoPagerAdapter) viewPager.getAdapter()).activeFragments.get(tab);


                // These casts by tab index depend on the page order built in onCreateView.
                if (currentFragment != null && tab == 0) {
                    ((TaxoOrderFragment) currentFragment).updateView();
                }

                if (currentFragment != null && tab == 1) {
                    ((ChatFragment) currentFragment).refreshChat();
                }

                if (currentFragment != null && tab == 2) {

                    OrdersMapFragment fragment_map = (OrdersMapFragment) currentFragment;

                }

            }

        } catch (Exception e) {
            Log.e("iTaxi_Taxo", "Ошибка2: " + e.getMessage());
        }
    }

    // Если из формы с расчетами вернулись и надо что то посчитать после
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2, the TCalcForm started by onLeftButtonClick, is acted on; any other
        // code, such as 5 from the web form, is only logged.
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("iTaxi_Taxo", "Закрыли форму resultCode:" + resultCode + " requestCode:" + requestCode);

        // Конец заказа с формой расчета стоимости (TCalcForm)
        if (requestCode == 2) {

            try {

                Log.d("iTaxi_Taxo", "Закрыли форму калькулятор data:" + data);

                // A null result takes this branch. When the Pay_Order_Card flag in the default
                // preferences is set, the order id and tag saved there under ID and Tag set the
                // local status before an endorder packet is built.
                if (data == null) {
                    Log.d("iTaxi_Taxo", "оплатить заказ2");
                    int PayTag = 0;
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.activity);
                    boolean OrderCard = settings.getBoolean("Pay_Order_Card", false);
                    // Если нужно открыть Платежный шлюз

                    if (OrderCard) {

                        try {
                            String SaveOrderID = settings.getString("ID", "0");
                            PayTag = settings.getInt("Tag", 0);

                            ((MainActivity) activity).orderStore.setOrderStatus2(SaveOrderID, PayTag);
                            ((MainActivity) activity).cancelPending();

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            long mills = System.currentTimeMillis();
                            String MillsToStr = format.format(mills).replace(" ", "T");

                            String XMLText = "";
                            //если выбрана посылка пакета ввиде xml
                            if (AppUtils.format.equals("xml"))
                                XMLText = "<mdv ver=\"1\" command=\"endorder\" > <orderid>" + settings.getString("ID", "0") + "</orderid> <status>" + settings.getInt("Tag", 0) + "</status> <dist>" + settings.getFloat("DistanceOrder", 0) + "</dist> <money>" + settings.getFloat("Money", 0) + "</money> <trf>" + settings.getInt("Tariff_ID", 0) + "</trf> <time>" + MillsToStr + "</time> <moneytaxo>" + settings.getFloat("MoneyTaxo", 0) + "</moneytaxo> <payid1>" + data.getExtras().getInt("PayID1") + "</payid1> <payid2>" + data.getExtras().getInt("PayID2") + "</payid2> <money_payid1>" + data.getExtras().getDouble("Money_PayID1") + "</money_payid1> <money_payid2>" + data.getExtras().getDouble("Money_PayID2") + "</money_payid2> <detailordercostinfo>" + AppUtils.escapeForFormat(settings.getString("DetailOrderCostInfo", "")) + "</detailordercostinfo> <margindetailinfo>" + AppUtils.escapeForFormat(settings.getString("MarginDetailInfo", "")) + "</margindetailinfo> </mdv>";
                            //если выбрана посылка пакета ввиде json
                            if (AppUtils.format.equals("json")) {

                                XMLText = "{ \"cmd\":\"endorder\",  \"orderid\":\"" + data.getExtras().getString("ID") + "\", ";
                                XMLText += " \"status\":\"" + data.getExtras().getInt("Tag") + "\", ";
                                XMLText += " \"dist\":\"" + data.getExtras().getDouble("DistanceOrder") + "\", ";
                                XMLText += " \"money\":\"" + data.getExtras().getDouble("Money") + "\", ";
                                XMLText += " \"trf\":\"" + data.getExtras().getString("Tariff_ID") + "\", ";
                                XMLText += " \"time\":\"" + MillsToStr + "\", ";
                                XMLText += " \"moneytaxo\":\"" + data.getExtras().getDouble("MoneyTaxo") + "\", ";
                                XMLText += " \"payid1\":\"" + data.getExtras().getInt("PayID1") + "\", ";
                                XMLText += " \"payid2\":\"" + data.getExtras().getInt("PayID2") + "\", ";
                                XMLText += " \"money_payid1\":\"" + data.getExtras().getDouble("Money_PayID1") + "\", ";
                                XMLText += " \"money_payid2\":\"" + data.getExtras().getDouble("Money_PayID2") + "\", ";
                                XMLText += " \"detailordercostinfo\":\"" + AppUtils.escapeForFormat(data.getExtras().getString("DetailOrderCostInfo")) + "\", ";
                                XMLText += " \"margindetailinfo\":\"" + AppUtils.escapeForFormat(data.getExtras().getString("MarginDetailInfo")) + "\" ";
                                XMLText += "}";
                            }

                            ((MainActivity) activity).sendXmlPacket(XMLText, true, false, TimeUtil.deadlineAfter(15), false);
                            // Clearing Pay_Order_Card after the send keeps a later null result
                            // from taking the card path again; apply() writes the change
                            // asynchronously.
                            final SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("Pay_Order_Card", false);
                            editor.apply();

                        } catch (Exception e) {
                            Log.e("iTaxi_Taxo", "Ошибка " + e.getMessage());
                        }
                    }

                    // TaximeterMode defaults to 1, and mode 1 moves the task to the background
                    // after this branch whether or not the card path ran.
                    int mode = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("TaximeterMode", 1);
                    if (mode == 1) {
                        ((MainActivity) this.activity).moveTaskToBack(true);
                    }

                    return;
                }

                Log.d("iTaxi_Taxo", "data не ноль.");
                // A non-null result with Pay true ends the order from the returned extras; with
                // Pay false nothing further happens.
                if (data.getExtras().getBoolean("Pay")) {
/* Передаём данные + показываем форму оплаты заказа картой */
                    Log.d("iTaxi_Taxo", "оплатить заказ1");
                    ((MainActivity) activity).orderStore.currentOrder.tariff.vehicleClass = 30;
                    // vehicleClass was just set to 30, so with priority 1 dialog 44 gets show_time
                    // 30 here.
                    if (((MainActivity) activity).orderStore.currentOrder.tariff.priority == 1) {
                        try {
                            Bundle args = new Bundle();
                            args.putInt("show_time", ((MainActivity) activity).orderStore.currentOrder.tariff.vehicleClass);
                            ((MainActivity) activity).showDialog(44, args);
                        } catch (Exception localException) {
                            Log.d("iTaxi_Taxo", "JSON :" + localException.getMessage());
                        }
                    }

                    ((MainActivity) activity).orderStore.setOrderStatus2(data.getExtras().getString("ID"), data.getExtras().getInt("Tag"));
                    ((MainActivity) activity).cancelPending();

                    // The status set just above and the packet both use the returned ID and Tag
                    // rather than the current order, so the form's result decides which order
                    // ends.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    long mills = System.currentTimeMillis();
                    String MillsToStr = format.format(mills).replace(" ", "T");

                    String XMLText = "";
                    //если выбрана посылка пакета ввиде xml
                    if (AppUtils.format.equals("xml"))
                        XMLText = "<mdv ver=\"1\" command=\"endorder\" > <orderid>" + data.getExtras().getString("ID") + "</orderid> <status>" + data.getExtras().getInt("Tag") + "</status> <dist>" + data.getExtras().getDouble("DistanceOrder") + "</dist> <money>" + data.getExtras().getDouble("Money") + "</money> <trf>" + data.getExtras().getString("Tariff_ID") + "</trf> <time>" + MillsToStr + "</time> <moneytaxo>" + data.getExtras().getDouble("MoneyTaxo") + "</moneytaxo> <payid1>" + data.getExtras().getInt("PayID1") + "</payid1> <payid2>" + data.getExtras().getInt("PayID2") + "</payid2> <money_payid1>" + data.getExtras().getDouble("Money_PayID1") + "</money_payid1> <money_payid2>" + data.getExtras().getDouble("Money_PayID2") + "</money_payid2> <detailordercostinfo>" + AppUtils.escapeForFormat(data.getExtras().getString("DetailOrderCostInfo")) + "</detailordercostinfo> <margindetailinfo>" + AppUtils.escapeForFormat(data.getExtras().getString("MarginDetailInfo")) + "</margindetailinfo> </mdv>";
                    //если выбрана посылка пакета ввиде json
                    if (AppUtils.format.equals("json")) {

                        XMLText = "{ \"cmd\":\"endorder\",  \"orderid\":\"" + data.getExtras().getString("ID") + "\", ";
                        XMLText += " \"status\":\"" + data.getExtras().getInt("Tag") + "\", ";
                        XMLText += " \"dist\":\"" + data.getExtras().getDouble("DistanceOrder") + "\", ";
                        XMLText += " \"money\":\"" + data.getExtras().getDouble("Money") + "\", ";
                        XMLText += " \"trf\":\"" + data.getExtras().getString("Tariff_ID") + "\", ";
                        XMLText += " \"time\":\"" + MillsToStr + "\", ";
                        XMLText += " \"moneytaxo\":\"" + data.getExtras().getDouble("MoneyTaxo") + "\", ";
                        XMLText += " \"payid1\":\"" + data.getExtras().getInt("PayID1") + "\", ";
                        XMLText += " \"payid2\":\"" + data.getExtras().getInt("PayID2") + "\", ";
                        XMLText += " \"money_payid1\":\"" + data.getExtras().getDouble("Money_PayID1") + "\", ";
                        XMLText += " \"money_payid2\":\"" + data.getExtras().getDouble("Money_PayID2") + "\", ";
                        XMLText += " \"detailordercostinfo\":\"" + AppUtils.escapeForFormat(data.getExtras().getString("DetailOrderCostInfo")) + "\", ";
                        XMLText += " \"margindetailinfo\":\"" + AppUtils.escapeForFormat(data.getExtras().getString("MarginDetailInfo")) + "\" ";
                        XMLText += "}";
                    }

                    ((MainActivity) activity).sendXmlPacket(XMLText, true, false, TimeUtil.deadlineAfter(30), false);

                    int mode = PreferenceManager.getDefaultSharedPreferences(this.activity).getInt("TaximeterMode", 1);
                    if (mode == 1) {
                        ((MainActivity) activity).moveTaskToBack(true);
                    }
                    //Обрываем после посылки
                    return;
                }

            } catch (Exception localException) {
                Log.e("iTaxi_Taxo", "Taxo=>" + localException.getMessage());
            }
        }

    }

    //------------------ Настройка кнопки формы ---------------------------------

    public final void setButton(int num, int Tag, int resource, String lab) {
        // Slot 1 maps to the left button, 2 to the center and 3 to the right; any other number
        // changes nothing.
        iButtonN1 button = null;
        if (num == 1)
            button = (iButtonN1) rootView.findViewById(R.id.LeftButton);

        if (num == 2)
            button = (iButtonN1) rootView.findViewById(R.id.CenterButton);

        if (num == 3)
            button = (iButtonN1) rootView.findViewById(R.id.RigthButton);

        if (button != null) {

            // The tag is stored beside the label and icon, and the click handlers read it on every
            // press, which is how a status change redirects a button.
            button.setTextAndIcon(lab, resource);

            button.tag = Tag;

        }

    }

    /**
     * Clears a slot's label and icon and sets tag -1, which handleCenterButton treats as a no-op.
     */
    public final void resetButton(int num) {

        iButtonN1 button = null;
        if (num == 1)
            button = (iButtonN1) rootView.findViewById(R.id.LeftButton);

        if (num == 2)
            button = (iButtonN1) rootView.findViewById(R.id.CenterButton);

        if (num == 3)
            button = (iButtonN1) rootView.findViewById(R.id.RigthButton);


        if (button != null) {

            button.setTextAndIcon("", 0);

            button.tag = -1;

        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every method that talks to the host reads this field, so it must be set before
        // onCreateView runs.
        this.activity = activity;
    }

    @Override
    public final void onDestroy() {
        // Detaches every child of rootView's parent, not only rootView; rootView must have been
        // created by the time the fragment is destroyed.
        ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only logs; no button or tag state is saved, so after recreation onCreateView sets the
        // defaults again and update() reapplies the store's state.
        Log.d("iTaxi_Taxo", "TAXO onSaveInstanceState");

        super.onSaveInstanceState(outState);
    }

    /**
     * Pager adapter backed by the two parallel lists that also tracks which page fragment is alive
     * at each position.
     */
    public static final class TaxoPagerAdapter
            extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists. getCount() counts fragments, so each fragment needs a
         * title at the same index. Each entry must be castable to Fragment, as getItem() and instantiateItem() cast it.
         */
        public final ArrayList fragments = new ArrayList();
        public final ArrayList titles = new ArrayList();
        /**
         * Filled by instantiateItem and emptied by destroyItem, so it mirrors the pages the pager
         * holds; update() reads it by tab index.
         */
        public SparseArray<androidx.fragment.app.Fragment> activeFragments = new SparseArray();

        public TaxoPagerAdapter(FragmentManager paramFragmentManager) {
            super(paramFragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
            // The position is dropped from activeFragments before super.destroyItem runs, so update() never
            // finds a page that is being removed.
            this.activeFragments.remove(paramInt);
            super.destroyItem(paramViewGroup, paramInt, paramObject);
        }

        @Override
        public final int getCount() {
            // The count follows the fragments list only; items added after setAdapter need
            // notifyDataSetChanged before the pager shows them.
            return this.fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int paramInt) {
            // Cast to CharSequence; the titles list holds the Strings added in onCreateView, and a
            // shorter titles list throws here.
            return (CharSequence) this.titles.get(paramInt);
        }

        @Override
        public final Object instantiateItem(ViewGroup paramViewGroup, int paramInt) {
            // Records whatever super.instantiateItem returns under its position, so update() can reach the live
            // page.
            androidx.fragment.app.Fragment localAbsFr = (androidx.fragment.app.Fragment) super.instantiateItem(paramViewGroup, paramInt);
            this.activeFragments.put(paramInt, localAbsFr);
            return localAbsFr;
        }

        @Override
        public final androidx.fragment.app.Fragment getItem(int paramInt) {
            // FragmentPagerAdapter calls getItem only when its manager has no fragment for the
            // position yet, so after a restore instantiateItem can return a different instance
            // than this list holds.
            return (androidx.fragment.app.Fragment) this.fragments.get(paramInt);
        }
    }
}
