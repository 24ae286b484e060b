package solrato.iTaxi.driver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import api.internal.SettingsStore;
import app.orders.AppUtils;
import app.orders.BsoDao;
import app.orders.CabinetFragment;
import app.orders.CabinetFragment2;
import app.orders.EquipmentAdapter;
import app.orders.LocaleContext;
import app.orders.LocationData;
import app.orders.MenuAdapter;
import app.orders.MenuItem2;
import app.orders.OrderData;
import app.orders.OrderListFragment;
import app.orders.OrderStop;
import app.orders.OrderState2;
import app.orders.OrdersAdapter;
import app.orders.PhotoControlFragment;
import app.orders.PlaceInfo;
import app.orders.RobotTabsFragment;
import app.orders.SettingsManager;
import app.orders.ShutdownTimerTask;
import app.orders.SoundPlayerTask;
import app.orders.TaxiOrder;
import app.orders.TimeUtil;
import app.orders.TrackState;
import app.orders.TreeNode;
import app.orders.UpdateChecker;
import app.orders.ZoneInfo;
import app.orders.ZonesFragment;
import solrato.iTaxi.taxi068.R;

/**
 * The main screen: the menu from the server's button config, the screens it opens, and the link to
 * the dispatch server through SolratoService. Replies come back as service messages and go to the
 * order store and the screen that asked.
 */
public class MainActivity extends AppCompatActivity {
    // Service messages: what 1 carries arg1 codes; 65530 registers this screen with the service.
    public static final int MSG_REGISTER = 65530;
    public static final int SVC_GPS = 2;
    public static final int SVC_STATUS = 3;
    public static final int SVC_BIN_DATA = 4;
    public static final int SVC_SEND_XML = 21;
    public static final int SVC_SEND_BIN = 22;
    public static final int SVC_RECONNECT = 23;
    public static final int PACKET_TEXT = 56;
    public static final int PACKET_AUTH_REPLY = Integer.MIN_VALUE + 0x103;

    /** The last GPS fix the service passed on: position and the tracker's GPS type. */
    public static final class GpsData {
        public double latitude;
        public double longitude;
        public int mode;
    }

    /** The tracker's total distance at the last fix. */
    public double trackedDistance = 0;

    public OrderManager orderStore;
    public BsoDao database;
    public SettingsStore byteEncoder;
    public TimeUtil helper = new TimeUtil();
    public GpsData gpsData = new GpsData();
    public OrdersAdapter orderAdapter;
    public EquipmentAdapter currentOrderHolder;
    public ArrayList<Object> equipList = new ArrayList<>();
    public ArrayList<Object> menuItems = new ArrayList<>();
    public MenuAdapter menuAdapter;
    public Object dialogFragment;
    public int typeVisible = -1;
    public int mileage = 0;
    public int tickCount = 0;
    public int dialogCount = 140;
    public int connectionState = 0;
    public boolean authorized = false;
    public String currentValue = "";
    public Messenger serviceMessenger = null;
    public ArrayList<Message> pendingMessages = new ArrayList<>();
    public final MessageHandler handler = new MessageHandler(this);
    public final Messenger replyMessenger = new Messenger(handler);
    public boolean bound = false;
    public TimerThread shutdownTimer;

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) return;
            serviceMessenger = new Messenger(service);
            Message register = Message.obtain(null, MSG_REGISTER);
            register.replyTo = replyMessenger;
            sendToService(register);
            for (Message pending : pendingMessages) {
                sendToService(pending);
            }
            pendingMessages.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    /** Receives what the service passes on: replies from the server, link state and GPS fixes. */
    public static class MessageHandler extends Handler {
        public final MainActivity activity;

        public MessageHandler(MainActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null || msg.what != 1) return;
            if (msg.arg1 == SVC_STATUS) {
                activity.onLinkState(msg.arg2);
            } else if (msg.arg1 == SVC_BIN_DATA) {
                activity.onServerPacket(msg.arg2, msg.getData().getByteArray("BinData"));
            } else if (msg.arg1 == SVC_GPS) {
                activity.onGpsFix(msg.getData());
            }
        }
    }

    /** Results of ApiRequestTask: arg2 carries the result code, 2 for success. */
    public static class ApiResponseHandler extends Handler {
        public final MainActivity activity;

        public ApiResponseHandler(MainActivity activity) {
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg2 != 2 && msg.getData() != null && msg.getData().getString("Message") != null) {
                activity.showSnackbarForDuration(msg.getData().getString("Message"), 5000);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContext.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TMainClassApp app = (TMainClassApp) getApplication();
        // Not logged in yet: the login of the app's format first, activation (KEY3) for XML, the
        // cloud login (its token) for JSON.
        boolean cloud = AppUtils.format.equals("json");
        SharedPreferences login = getSharedPreferences(cloud ? "iCloud" : "iTaxi", Context.MODE_PRIVATE);
        if (login.getString(cloud ? "token" : "KEY3", "").equals("")) {
            startActivity(new Intent(this, cloud ? FormLogin_iCloud1.class : FormMainActivate.class));
            finish();
            return;
        }
        database = app.uploader;
        byteEncoder = new SettingsStore(this, 9);
        app.session = new SettingsManager(this);
        orderStore = new OrderManager(app.session, this);
        app.dataStore = orderStore;
        orderAdapter = new OrdersAdapter(this, orderStore.orders);

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        menuAdapter = new MenuAdapter(this, menuItems);
        ListView menuList = (ListView) findViewById(R.id.main_menu_list);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem2 item = (MenuItem2) menuItems.get(position);
                // A button with a URL in the server's config opens that page.
                if (item.url != null && !item.url.equals("")) {
                    startActivity(new Intent(MainActivity.this, TWebView_form.class).putExtra("URL", item.url).putExtra("ParamInfo", ""));
                    return;
                }
                handleMenuItem(item.actionCode);
            }
        });
        refreshMenu();
        showLinkState();

        // A downloaded update waiting on the card is installed when its version differs.
        app.appComponent = new UpdateChecker(handler, this);
        app.appComponent.start();

        Intent service = new Intent(this, SolratoService.class);
        bound = bindService(service, connection, Context.BIND_AUTO_CREATE);
        // Without a login the app reconnects at ticks 40, 80, 120 and gives up after 140.
        shutdownTimer = new TimerThread();
        app.mainCallback = shutdownTimer;
        shutdownTimer.schedule(new ShutdownTimerTask(this), 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        if (shutdownTimer != null) shutdownTimer.cancel();
        unbind();
        super.onDestroy();
    }

    public void refreshMenu() {
        ((TMainClassApp) getApplication()).session.filterByGroup(0, menuItems);
        menuAdapter.notifyDataSetChanged();
    }

    public void sendToService(Message msg) {
        if (serviceMessenger == null) {
            pendingMessages.add(msg);
            return;
        }
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            Log.e("iTaxi_Main", "Service: " + e.getMessage());
        }
    }

    /** Queues a text command (XML or JSON) for the server. */
    public void sendXmlPacket(String data, Boolean callBackInfo, Boolean controlTimeSend, long maxWaitTime, Boolean isLastSend) {
        Bundle b = new Bundle();
        b.putString("XML", data);
        queue(SVC_SEND_XML, b, callBackInfo, controlTimeSend, maxWaitTime, isLastSend);
    }

    /** Queues a binary command for the server. */
    public int sendPacket(int cmd, byte[] data, int length, Boolean callBackInfo, Boolean controlTimeSend, long maxWaitTime, Boolean isLastSend) {
        byte[] body = new byte[length];
        System.arraycopy(data, 0, body, 0, length);
        Bundle b = new Bundle();
        b.putInt("Cmd", cmd);
        b.putByteArray("BinData", body);
        queue(SVC_SEND_BIN, b, callBackInfo, controlTimeSend, maxWaitTime, isLastSend);
        return cmd;
    }

    private void queue(int kind, Bundle b, Boolean callBackInfo, Boolean controlTimeSend, long maxWaitTime, Boolean isLastSend) {
        b.putBoolean("CallBackInfo", callBackInfo);
        b.putBoolean("ControlTimeSend", controlTimeSend);
        b.putLong("MaxWaitTime", maxWaitTime);
        b.putBoolean("IS_Last_Send_Packets", isLastSend);
        Message msg = Message.obtain(null, 1, kind, 0);
        msg.setData(b);
        sendToService(msg);
    }

    /** A command in the wire format the app is set to (AppUtils.format), due within the given seconds. */
    private void sendCommand(String xml, String json, int seconds) {
        sendXmlPacket(AppUtils.format.equals("json") ? json : xml, true, true, TimeUtil.deadlineAfter(seconds), false);
    }

    /** The end-of-order packet: the 20-byte header from encodeEndOrder, as command 11. */
    public void sendPacket(byte[] data, boolean callBackInfo, boolean controlTimeSend, long maxWaitTime) {
        sendPacket(11, data, data.length, callBackInfo, controlTimeSend, maxWaitTime, false);
    }

    public void requestListOrders() {
        sendCommand("<mdv ver=\"1\" command=\"update_request\" type=\"list_orders\" />",
                "{ \"cmd\":\"update_request\", \"type\":\"list_orders\" }", 15);
    }

    public void updateZonesList2() {
        sendCommand("<mdv ver=\"1\" command=\"list_zones\" />", "{ \"cmd\":\"list_zones\" }", 15);
    }

    public void sendEventMessage(String orderId) {
        sendCommand("<mdv ver=\"1\" command=\"update_request\" type=\"call_client\" orderid=\"" + orderId + "\" />",
                "{ \"cmd\":\"update_request\", \"type\":\"call_client\", \"orderid\":\"" + orderId + "\" }", 15);
    }

    public void activateHandMargin(String orderId, int index) {
        orderStore.activateHandMargin(orderId, index);
        refreshAllFragments();
    }

    public void reconnect() {
        sendToService(Message.obtain(null, 1, SVC_RECONNECT, 0));
    }

    public void stopBackgroundService() {
        unbind();
        stopService(new Intent(this, SolratoService.class));
    }

    // Exit and auto-exit stop the service before the screen is destroyed: unbind once.
    public void unbind() {
        if (bound) unbindService(connection);
        bound = false;
    }

    public void showSnackbarForDuration(final String text, final int durationMs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.container), text, Snackbar.LENGTH_LONG).setDuration(durationMs).show();
            }
        });
    }

    public String stripTags(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*?>", "");
    }

    public String getExternalMapName() {
        int index = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("UseExtMap", "8"));
        int[] names = {R.string.OpenAnyMap, R.string.Shturmann, R.string.Progorod, R.string.YandexNavigator,
                R.string.YandexMap, R.string.CityGuideMapTaxi, R.string.CityGuideMap, R.string.GeoNet,
                R.string.bGeo, R.string.Sygic, R.string.Navitel};
        return getString(names[index < names.length ? index : 8]);
    }

    public void initMap() {
        findViewById(R.id.find_point).setVisibility(View.INVISIBLE);
    }

    /** The screen that is due: the order screen while an order is on top, else the menu. */
    public void cancelPending() {
        Fragment open = getFragmentManager().findFragmentById(R.id.container);
        if (orderStore.updateTopVisible() == 1) {
            if (!(open instanceof TaxoFragment)) showForm(100);
            return;
        }
        removePages();
        if (open != null) getFragmentManager().beginTransaction().remove(open).commitAllowingStateLoss();
        findViewById(R.id.main_menu_list).setVisibility(View.VISIBLE);
        refreshMenu();
    }

    /** The open screen's pager pages, kept in the activity's fragments under R.id.viewpager, go with it. */
    public void removePages() {
        androidx.fragment.app.FragmentTransaction pages = getSupportFragmentManager().beginTransaction();
        for (androidx.fragment.app.Fragment page : getSupportFragmentManager().getFragments()) {
            if (page.getId() == R.id.viewpager) pages.remove(page);
        }
        pages.commitNowAllowingStateLoss();
    }

    public void showForm(int formId) {
        Fragment fragment = null;
        switch (formId) {
            case 20:
                fragment = new OrderListFragment();
                break;
            case 21:
            case 22:
            case 2002:
                fragment = new CabinetFragment2();
                break;
            case 23:
                fragment = new ZonesFragment();
                break;
            case 25:
                fragment = new CabinetFragment();
                break;
            case 26:
                fragment = new PhotoControlFragment();
                break;
            case 177:
                fragment = new RobotTabsFragment();
                break;
            case 100:
                fragment = new TaxoFragment();
                break;
            default:
                return;
        }
        typeVisible = formId;
        findViewById(R.id.main_menu_list).setVisibility(View.GONE);
        removePages();
        getFragmentManager().beginTransaction().replace(R.id.container, fragment, "form" + formId).commitAllowingStateLoss();
    }

    /** A menu button or a screen's button: opens its screen, or does its action. */
    public void handleMenuItem(int actionCode) {
        switch (actionCode) {
            case 1:
                Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + gpsData.latitude + "," + gpsData.longitude));
                if (map.resolveActivity(getPackageManager()) != null) startActivity(map);
                break;
            case 2:
                stopBackgroundService();
                finish();
                break;
            case 5:
                startActivity(new Intent(this, TConfigClass.class));
                break;
            case 10:
                startActivity(new Intent(this, TransferMoney.class));
                break;
            case 11:
                startActivityForResult(new Intent(this, TFeedBack.class), 11);
                break;
            case 12:
                startActivity(new Intent(this, TFligthSchedule.class));
                break;
            case 2001:
                // The shift's PIN with the type and id that its dialog (SetShiftPinListener) uses.
                startActivity(new Intent(this, FormEnterSmen.class).putExtra("Type", "1").putExtra("ID", "0"));
                break;
            case 51: case 52: case 53: case 54: case 55: case 56: case 57:
            case 70: case 71: case 72: case 73: case 74: case 75: case 90:
                Bundle args = new Bundle();
                args.putInt("ID", actionCode);
                showDialog(5, args);
                break;
            default:
                showForm(actionCode);
        }
    }

    /** The feedback screen hands back its XML for the server. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.hasExtra("SetXML")) {
            sendXmlPacket(data.getStringExtra("SetXML"), true, true, TimeUtil.deadlineAfter(15), false);
        }
    }

    public void refreshAllFragments() {
        // The order on top (an offer or the running order) is the one the order screen shows.
        orderStore.updateTopVisible();
        Fragment open = getFragmentManager().findFragmentById(R.id.container);
        if (open instanceof TaxoFragment) ((TaxoFragment) open).update();
        if (open instanceof ZonesFragment) ((ZonesFragment) open).updateHeader();
        if (open instanceof CabinetFragment) ((CabinetFragment) open).refreshCurrentTab();
        if (open instanceof CabinetFragment2) ((CabinetFragment2) open).refreshActiveTab();
        if (open instanceof OrderListFragment) ((OrderListFragment) open).updateTabTitle();
    }

    /** The screens are refreshed after the caller's own step, as a message on the main thread. */
    public void sendUpdateListOrdersMessage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshAllFragments();
            }
        });
    }

    /** The link's state from the connection thread: 0 no link, 1 or 2 connected. */
    public void onLinkState(int state) {
        connectionState = state;
        if (state == 0) authorized = false;
        showLinkState();
    }

    public void showLinkState() {
        int text = authorized ? R.string.LinkReady : connectionState == 0 ? R.string.LinkOff : R.string.LinkOn;
        ((TextView) findViewById(R.id.main_status)).setText(text);
    }

    public void onGpsFix(Bundle b) {
        gpsData.latitude = b.getDouble("Latitude");
        gpsData.longitude = b.getDouble("Longitude");
        gpsData.mode = b.getInt("GPSType");
        // The tracker's distance is its total; the orders move by what the trip moved since the last fix.
        double moved = b.getDouble("Distance") - trackedDistance;
        trackedDistance = b.getDouble("Distance");
        orderStore.advanceOrders(b.getDouble("Speed") > 0 ? 1 : 0, moved, gpsData.latitude,
                gpsData.longitude, 0, b.getDouble("Speed") > 0, 0, 0);
    }

    /** A packet from the server: text packets carry XML or JSON after 39 bytes. */
    public void onServerPacket(int command, byte[] data) {
        if (command == PACKET_AUTH_REPLY && data != null && data.length > 0) {
            // Logged in: the auto-exit count starts again.
            authorized = data[0] == 0;
            if (authorized) tickCount = 0;
            showLinkState();
            return;
        }
        if (data == null || (command != PACKET_TEXT && command != PACKET_TEXT + 1) || data.length <= 39) return;
        String text = byteEncoder.decode(data, 39, data.length - 39).trim();
        try {
            if (text.startsWith("{")) {
                JSONObject json = new JSONObject(text);
                onServerReply(json.optString("cmd"), null, text);
            } else {
                InputSource source = new InputSource(new StringReader(text));
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
                onServerReply(root.getAttribute("command"), root, text);
            }
        } catch (Exception e) {
            Log.e("iTaxi_Main", "Reply: " + e.getMessage());
        }
    }

    /**
     * A reply by its command: order lists go to the order store, zones to the zones screen; the
     * cabinet's replies are kept in the preferences under their command and read by its tabs.
     */
    public void onServerReply(String command, Element root, String text) throws Exception {
        switch (command) {
            case "list_orders":
                // A list with a new order plays the new-order sound.
                if (root != null ? orderStore.parseOrders(root) : orderStore.parseOrdersJson(text)) {
                    orderStore.playNewOrderSound();
                }
                break;
            case "list_zones":
                if (root != null) orderStore.loadZonesXml(root);
                break;
            case "play_sound":
                // The server's sound: fetched (cached when make_file is 1) and played.
                String[] keys = {"link_sound", "link_name", "make_file"};
                String[] args = new String[4];
                args[0] = command;
                JSONObject json = root != null ? null : new JSONObject(text);
                for (int i = 0; i < keys.length; i++) {
                    args[i + 1] = root != null ? root.getAttribute(keys[i]) : json.optString(keys[i]);
                }
                new SoundPlayerTask(this, handler).execute(args);
                return;
            case "get_info_order":
            case "set_order_status":
                // An order's data is added or refreshed; a status from the server is applied. A new
                // order (the offer) opens the order screen.
                if (root == null) return;
                NodeList rows = root.getElementsByTagName("Orders");
                for (int i = 0; i < rows.getLength(); i++) {
                    OrderData order = readOrder((Element) rows.item(i));
                    if (command.equals("set_order_status")) {
                        orderStore.applyUpdate(order);
                    } else {
                        boolean offered = !orderStore.hasOrder(order.clientCode);
                        orderStore.addOrUpdate(order);
                        if (offered && orderStore.updateTopVisible() == 1) showForm(100);
                    }
                }
                break;
            case "get_tariff":
                // The order's tariff (the request's tariff_uuid) is kept and applied; its orders
                // take its items.
                if (root == null) return;
                String tariffId = root.getAttribute("tariff_uuid");
                database.addTariff(tariffId, text);
                orderStore.afterTariffsLoaded();
                for (int i = 0; i < orderStore.orders.size(); i++) {
                    OrderData order = orderStore.orders.get(i).tariff;
                    if (!order.comment.equals(tariffId)) continue;
                    order.pendingObjects.clear();
                    orderStore.addOrderItems(order);
                }
                break;
            case "robot":
            case "set_robot_param":
            case "get_robot_orders_sources":
                // The robots' state, in the shape of its request: a robot switched on or off
                // (TypeRobot_ID, is_enebled), its settings (<robotN dist time ... />) or the order
                // sources (kept as the robot screen's sources tab parses them), under the keys that
                // the menu and the robot screen read.
                SharedPreferences.Editor robots = PreferenceManager.getDefaultSharedPreferences(this).edit();
                if (command.equals("get_robot_orders_sources")) {
                    robots.putString("robot_orders_sources", text);
                } else if (root != null) {
                    if (command.equals("robot")) robots.putInt("Robot" + root.getAttribute("TypeRobot_ID") + "_enabled", number(root, "is_enebled"));
                    NodeList settings = root.getChildNodes();
                    for (int i = 0; i < settings.getLength(); i++) {
                        if (!settings.item(i).getNodeName().startsWith("robot")) continue;
                        NamedNodeMap values = settings.item(i).getAttributes();
                        for (int j = 0; j < values.getLength(); j++) {
                            putRobotValue(robots, settings.item(i).getNodeName(), values.item(j).getNodeName(), values.item(j).getNodeValue());
                        }
                    }
                } else {
                    JSONObject reply = new JSONObject(text);
                    if (command.equals("robot")) robots.putInt("Robot" + reply.optString("TypeRobot_ID") + "_enabled", reply.optInt("is_enable"));
                    for (java.util.Iterator<String> names = reply.keys(); names.hasNext(); ) {
                        String key = names.next();
                        if (key.startsWith("robot") && key.contains("_")) {
                            putRobotValue(robots, key.substring(0, key.indexOf('_')), key.substring(key.indexOf('_') + 1), reply.getString(key));
                        }
                    }
                }
                robots.commit();
                menuAdapter.notifyDataSetChanged();
                Fragment robotScreen = getFragmentManager().findFragmentById(R.id.container);
                if (robotScreen instanceof RobotTabsFragment) ((RobotTabsFragment) robotScreen).refreshTabContent();
                break;
            case "chat_get_msg":
                orderStore.refreshChat(text);
                break;
            case "txt_msg":
                if (root == null) {
                    showSnackbarForDuration(text, 5000);
                    break;
                }
                // The message's text and times, read as FormEnterSmen reads them, shown and kept
                // for the cabinet's Messages tab.
                OrderState2 message = new OrderState2();
                message.title = "" + (int) System.currentTimeMillis();
                NodeList parts = root.getChildNodes();
                for (int i = 0; i < parts.getLength(); i++) {
                    Node part = parts.item(i);
                    if (part.getNodeName().equals("ShowTime")) message.count = Integer.parseInt(part.getTextContent());
                    if (part.getNodeName().equals("SoundTime")) message.priority = Integer.parseInt(part.getTextContent());
                    if (part.getNodeName().equals("TXTMessage")) message.subtitle = part.getTextContent();
                }
                orderStore.saveHiddenMsg(message);
                showSnackbarForDuration(message.subtitle, 5000);
                break;
            case "chat_all_get_msg":
            case "chat_pers_get_msg":
            case "get_main_pers_info":
            case "last_archive_orders_n2":
            case "history_zone_change":
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(command, text).commit();
                break;
            default:
                return;
        }
        refreshAllFragments();
    }

    /**
     * An order as the server sends it: the attributes of the row that BsoDao keeps it in (table
     * Orders), and inside it the rows of its stops (OrderEndAdrs), status moves
     * (IncludeStatMoveToStat, the reasons nested in their move), equipment (TaxiOrder), accounts,
     * calculator buttons, control points and taximeter marks, under the columns of those tables.
     * TimeCloseText and TimeOffSound, stored as 0, carry the offer's seconds to answer and to ring.
     */
    public OrderData readOrder(Element e) throws Exception {
        OrderData d = new OrderData();
        d.clientCode = e.getAttribute("IDDD");
        d.statusCode = number(e, "Status");
        d.groupId = number(e, "TimeCloseText");
        d.hourCode = number(e, "TimeOffSound");
        d.comment = e.getAttribute("Tarif_ID");
        d.startLat = real(e, "LatitudeFrom");
        d.startLon = real(e, "LongitudeFrom");
        d.endLat = real(e, "LatitudeTo");
        d.endLon = real(e, "LongitudeTo");
        if (e.hasAttribute("TimePodachi")) {
            d.createdTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(e.getAttribute("TimePodachi")).getTime();
        }
        d.distance = number(e, "DistanceStart");
        d.cityCode = number(e, "Type_Pay");
        d.paymentTypeText = e.getAttribute("Type_Pay_Name");
        d.bonus = real(e, "MoneyPay");
        d.waitCost = real(e, "PreCalcMoney");
        d.fare = d.waitCost;
        d.minFare = real(e, "MaxPayLimit");
        d.address = e.getAttribute("TypeExtOrder");
        d.paidAmount = real(e, "Money_PayID1");
        d.balance = real(e, "Money_PayID2");
        d.tariffId = number(e, "TypePayID1");
        d.zone = number(e, "TypePayID2");
        d.zoneId = number(e, "Auction_enable");
        d.routeLength = real(e, "Auction_Step");
        d.routeDuration = real(e, "Auction_MinMoney");
        d.maxDistance = real(e, "Auction_money");
        d.attempts = number(e, "Chat_enable");
        d.priority = number(e, "is_check_print");
        d.vehicleClass = number(e, "time_wait_check_print");
        d.phone = e.getAttribute("name_client");
        d.driverNote = e.getAttribute("url");
        d.sourceName = e.getAttribute("good_order");
        d.destinationName = e.getAttribute("bad_order");
        d.surcharge = real(e, "Subvention");
        d.assignedDriverId = number(e, "SubventionColor");
        d.discount = real(e, "add_money_client");
        d.reasonCode = number(e, "add_money_client_Color");
        d.serviceClass = number(e, "ShowTaxometr");
        d.ratingCode = number(e, "PlanNumFlights");
        d.cashFlag = number(e, "RealNumFlights");
        d.loyaltyLevel = number(e, "Is_sign_user");
        d.tag = e.getAttribute("Is_sign_user_header");
        d.notes = e.getAttribute("TextTrf");
        d.extraInfo = e.getAttribute("PhoneClient");
        d.rawMessage = e.getAttribute("PhoneDisp");
        d.currencyCode = number(e, "WhoPayCard");
        d.routeType = number(e, "WaitPayCard");
        d.paymentType = number(e, "NearestTime");
        d.price = real(e, "DistanceEnd");
        d.isPrepaid = number(e, "is_dial") == 1;
        d.messageHtml = e.getAttribute("HtmlText");
        d.clientPhone = e.getAttribute("PatternCheck");
        d.text = e.getAttribute("Start");
        d.subtitle = e.getAttribute("start_region");
        d.startAddress = e.getAttribute("start_admin_region");
        d.endAddress = e.getAttribute("Stop");
        d.orderComment = e.getAttribute("Comment");
        d.clientPayViaMobileAppl = number(e, "ClientPayViaMobileAppl");
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element row = (Element) n;
            switch (row.getNodeName()) {
                case "OrderEndAdrs":
                    OrderStop stop = new OrderStop();
                    stop.id = number(row, "ID");
                    stop.order = number(row, "ord");
                    stop.latitude = real(row, "latitude");
                    stop.longitude = real(row, "longitude");
                    stop.isControlAdr = number(row, "is_control_adr");
                    stop.timeAlert = number(row, "time_alert");
                    stop.stopEnd = number(row, "stop_end");
                    stop.radius = real(row, "radius_control");
                    stop.homeId = number(row, "home_id");
                    stop.region = row.getAttribute("region");
                    stop.adminRegion = row.getAttribute("admin_region");
                    stop.street = row.getAttribute("street");
                    stop.home = row.getAttribute("home");
                    stop.fullAdr = row.getAttribute("full_adr");
                    stop.comment = row.getAttribute("comment");
                    d.stops.add(stop);
                    break;
                case "IncludeStatMoveToStat":
                    TreeNode move = statusMove(row);
                    NodeList reasons = row.getElementsByTagName("IncludeStatMoveToStat");
                    for (int i = 0; i < reasons.getLength(); i++) move.children.add(statusMove((Element) reasons.item(i)));
                    d.services.add(move);
                    break;
                case "TaxiOrder":
                    TaxiOrder equipment = new TaxiOrder();
                    equipment.orderId = number(row, "ID");
                    equipment.orderName = row.getAttribute("Name");
                    equipment.latitude = real(row, "Money");
                    equipment.longitude = real(row, "Percent");
                    equipment.quantity = number(row, "DispActivate");
                    equipment.hours = number(row, "is_enabled");
                    equipment.cost = number(row, "is_TableClientInfo");
                    equipment.address = row.getAttribute("TableInfo");
                    d.history.add(equipment);
                    break;
                case "Accounts":
                    PlaceInfo account = new PlaceInfo();
                    account.label = row.getAttribute("ID");
                    account.note = row.getAttribute("Comment");
                    account.kind = number(row, "TypePay_ID");
                    account.latitude = real(row, "Balance");
                    account.longitude = real(row, "LimitBalance");
                    d.completedObjects.add(account);
                    break;
                case "OrderCalcAddButton":
                    ZoneInfo button = new ZoneInfo();
                    button.zoneName = row.getAttribute("Name");
                    button.zoneCode = row.getAttribute("IconName");
                    button.zoneNote = row.getAttribute("Url");
                    d.comments.add(button);
                    break;
                case "ControlPointStatus":
                    LocationData point = new LocationData();
                    point.status = number(row, "Status");
                    point.latitude = real(row, "Lat");
                    point.longitude = real(row, "Long");
                    point.heading = real(row, "Radius");
                    point.index = number(row, "ContolExit");
                    point.count = number(row, "is_use");
                    d.extras.add(point);
                    break;
                case "ControlTaxoStatus":
                    // Type 1 to 5: the lists that BsoDao keeps under that type.
                    ArrayList[] marks = {d.stopIds, d.zoneIds, d.tariffIds, d.vehicleIds, d.driverIds};
                    marks[number(row, "Type") - 1].add(number(row, "Status"));
                    break;
                default:
            }
        }
        return d;
    }

    private static TreeNode statusMove(Element row) {
        TreeNode move = new TreeNode();
        move.type = number(row, "ID");
        move.count = number(row, "StatusID");
        move.index = number(row, "ToStatusID");
        move.level = number(row, "ButtonPos");
        if (row.hasAttribute("WaitTime")) move.maxLevel = number(row, "WaitTime");
        move.label = row.getAttribute("AlarmMessage");
        return move;
    }

    /** A robot's value under the key the screens read: robot4 and dist give Robot4_dist. */
    private static void putRobotValue(SharedPreferences.Editor robots, String robot, String name, String value) {
        String key = "R" + robot.substring(1) + "_" + name;
        if (name.equals("lat") || name.equals("lng")) robots.putFloat(key, Float.parseFloat(value));
        else if (name.equals("s") || name.equals("t")) robots.putString(key, value);
        else robots.putInt(key, (int) Double.parseDouble(value));
    }

    private static int number(Element e, String name) {
        return e.hasAttribute(name) ? (int) Double.parseDouble(e.getAttribute(name)) : 0;
    }

    private static double real(Element e, String name) {
        return e.hasAttribute(name) ? Double.parseDouble(e.getAttribute(name)) : 0;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        final Bundle a = args == null ? new Bundle() : args;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        switch (id) {
            case 2:
            case 38:
                builder.setMessage(id == 38 ? a.getString("AlarmText", "") : getString(R.string.ConfirmStatus));
                builder.setPositiveButton(R.string.ButtonYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setStatusFromDialog(a.getString("ID"), a.getInt("Tag"));
                    }
                });
                builder.setNegativeButton(R.string.ButtonNo, new CancelDialogListener());
                break;
            case 3:
                builder.setMessage(a.getString("Label"));
                builder.setPositiveButton(R.string.ButtonYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCommand("<mdv ver=\"1\" command=\"set_new_curr_zone\" ID=\"" + a.getInt("ID") + "\" />",
                                "{ \"cmd\":\"set_new_curr_zone\", \"ID\":\"" + a.getInt("ID") + "\" }", 15);
                        updateZonesList2();
                    }
                });
                builder.setNegativeButton(R.string.ButtonNo, new CancelDialogListener());
                break;
            case 5:
            case 13:
            case 15:
            case 33:
            case 42:
            case 45:
                input.setInputType(id == 42 || id == 45 ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER);
                builder.setView(input);
                builder.setTitle(id == 33 ? a.getString("Name", "") : getString(R.string.EnterValue));
                DialogInterface.OnClickListener ok = id == 5 ? new ParameterSendListener(a, input, this)
                        : id == 13 ? new SetShiftPinListener(a, input, this)
                        : id == 15 ? new MileageDialogListener(a, input, this)
                        : id == 33 ? new OrderPriceConfirmListener(a, input, this)
                        : id == 42 ? new FeedbackOrderListener(a, input, this)
                        : new TxtMsgOrderListener(a, input, this);
                builder.setPositiveButton(R.string.ButtonYes, ok);
                builder.setNegativeButton(R.string.ButtonNo, new CancelDialogListener());
                break;
            case 8:
            case 37:
            case 16:
            case 44:
                builder.setTitle(a.getString("Title", ""));
                builder.setMessage(id == 16 ? Html.fromHtml(a.getString("Message", "")) : getString(R.string.ControlPoint));
                builder.setPositiveButton(R.string.Close, new CancelDialogListener());
                break;
            case 24:
                orderStore.fillOrderRows(orderStore.currentOrder.tariff.clientCode, equipList);
                currentOrderHolder = new EquipmentAdapter(this, equipList);
                builder.setAdapter(currentOrderHolder, null);
                builder.setPositiveButton(R.string.Close, new CancelDialogListener());
                break;
            case 25:
                TrackState fare = orderStore.getTrackState(orderStore.currentOrder.tariff.clientCode);
                builder.setMessage(fare == null ? "" : fare.vehicleName);
                builder.setPositiveButton(R.string.Close, new CancelDialogListener());
                break;
            case 26:
                File photo = new File(getExternalFilesDir(null), "photo_control.jpg");
                Uri uri = Uri.fromFile(photo);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("FotoURL", uri.toString()).commit();
                // the camera app writes through the app's file provider; FotoURL keeps the file itself
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        androidx.core.content.FileProvider.getUriForFile(this, "solrato.iTaxi.taxi068.provider", photo));
                Fragment open = getFragmentManager().findFragmentById(R.id.container);
                if (open != null) open.startActivityForResult(camera, 5);
                return null;
            case 28:
                // Robot 4's time: its start (Robot4_t) and length in minutes (Robot4_len), sent as
                // the robot screen sends robot 4's other settings.
                SharedPreferences robot = PreferenceManager.getDefaultSharedPreferences(this);
                final SimpleDateFormat robotTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                final Calendar start = Calendar.getInstance();
                try {
                    start.setTime(robotTime.parse(robot.getString("Robot4_t", "")));
                } catch (ParseException e) {
                    // none stored yet: now
                }
                final TimePicker picker = new TimePicker(this);
                picker.setIs24HourView(true);
                picker.setHour(start.get(Calendar.HOUR_OF_DAY));
                picker.setMinute(start.get(Calendar.MINUTE));
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setText("" + robot.getInt("Robot4_len", 0));
                LinearLayout form = new LinearLayout(this);
                form.setOrientation(LinearLayout.VERTICAL);
                form.addView(picker);
                form.addView(input);
                builder.setTitle(R.string.RobotInfo4);
                builder.setView(form);
                builder.setPositiveButton(R.string.ButtonYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        start.set(Calendar.HOUR_OF_DAY, picker.getHour());
                        start.set(Calendar.MINUTE, picker.getMinute());
                        start.set(Calendar.SECOND, 0);
                        String t = robotTime.format(start.getTime());
                        String len = input.getText().length() > 0 ? input.getText().toString() : "0";
                        sendCommand("<mdv ver=\"1\" command=\"set_robot_param\" > <robot4 t=\"" + t + "\" len=\"" + len + "\" /> </mdv>",
                                "{ \"cmd\":\"set_robot_param\", \"robot4_t\":\"" + t + "\", \"robot4_len\":\"" + len + "\" }", 15);
                    }
                });
                builder.setNegativeButton(R.string.ButtonNo, new CancelDialogListener());
                break;
            case 31:
                builder.setMessage(a.getString("Stop", ""));
                builder.setPositiveButton(getExternalMapName(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent nav = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + a.getDouble("lat") + "," + a.getDouble("long")));
                        if (nav.resolveActivity(getPackageManager()) != null) startActivity(nav);
                    }
                });
                builder.setNegativeButton(R.string.Close, new CancelDialogListener());
                break;
            case 32:
                builder.setMessage(a.getString("Stop", ""));
                builder.setPositiveButton(R.string.ButtonYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setStatusFromDialog(a.getString("OrderID"), 1000);
                    }
                });
                builder.setNegativeButton(R.string.ButtonNo, new CancelDialogListener());
                break;
            default:
                return super.onCreateDialog(id, args);
        }
        // Android keeps a built dialog for its id; this one goes once it closes, so that the next
        // show is built from its own arguments.
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface closed) {
                removeDialog(id);
            }
        });
        return dialog;
    }

    /** A confirmed status from a dialog: set locally and sent, as the order screen's buttons do. */
    public void setStatusFromDialog(String orderId, int status) {
        orderStore.setOrderStatus2(orderId, status);
        sendCommand("<mdv ver=\"1\" command=\"set_order_status\" orderid=\"" + orderId + "\" status=\"" + status + "\" />",
                "{ \"cmd\":\"set_order_status\", \"orderid\":\"" + orderId + "\", \"status\":\"" + status + "\" }", 3600);
        refreshAllFragments();
    }
}
