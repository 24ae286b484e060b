/*
 * Holds the driver's own orders, the server's list of offered orders, timed bindings and shown
 * messages in memory, and computes each order's fare from tariff rules. The constructor loads
 * tariff XML from shared preferences, then stored orders, BSO entries, news, shown messages and
 * status XML through the BsoDao. Later server data arrives through parseOrders, parseOrdersJson,
 * addOrUpdate, applyUpdate and handleOrderEvent. Location and distance steps go to advanceOrders,
 * which accumulates time and kilometres on each order's per-order tariff items; getTrackState
 * turns them into receipt text, a pipe-separated log string and a total. updateTopVisible scans
 * the bindings to pick what to show and drops expired entries, while sendOrderRequests starts
 * route requests whose replies return through the listener Handler.
 */
package solrato.iTaxi.driver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import api.internal.SettingsStore;
import app.orders.AppUtils;
import app.orders.BsoDao;
import app.orders.DropoffPoint;
import app.orders.EditableText;
import app.orders.FareDetails;
import app.orders.ItemData;
import app.orders.LocationData;
import app.orders.MessageRef;
import app.orders.NumberedItem;
import app.orders.Order;
import app.orders.OrderData;
import app.orders.OrderData2;
import app.orders.OrderRecord;
import app.orders.OrderState;
import app.orders.OrderState2;
import app.orders.OrderStop;
import app.orders.PlaceCode;
import app.orders.PlaceInfo;
import app.orders.PlaceInfo2;
import app.orders.Point2D;
import app.orders.RouteRequestTask;
import app.orders.SettingsManager;
import app.orders.StatusRecord;
import app.orders.TaxiOrder;
import app.orders.TimeUtil;
import app.orders.TrackState;
import app.orders.TreeNode;
import app.orders.TripInfo;
import app.orders.ZoneInfo;
import solrato.iTaxi.taxi068.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;


public final class OrderManager
{
    /**
     * A payment type from the TypePay section of the tariff XML. Orders carry its id in
     * tariff.cityCode, so getLabelText, getOrderLabel, getEditMoneyType and getMaxLimitPay find a
     * pay type by matching id against that field. name is the shown label, code holds ShowCalc,
     * and rate holds MaxMoneyPay, which is 100000 when the attribute is absent or unparsable.
     */
    public final class TypePay
    {
        public String name;
        public int id;
        public int code;
        public double rate;
        public int order;
        public int enabled;
        public int payId1;
        public int payId2;
        public int valueTypePayId1;
        public double valuePayId1;

        /**
         * These defaults survive partial data. The five optional attributes are parsed in order
         * inside one try block. If Pay_ID1 is missing, enabled keeps the parsed is_base value
         * while payId1, payId2, valueTypePayId1 and valuePayId1 stay at these zeros.
         */
        public TypePay() {
            this.enabled = 1;
            this.payId1 = 0;
            this.payId2 = 0;
            this.valueTypePayId1 = 0;
            this.valuePayId1 = 0.0;
        }
    }

    /**
     * A fixed-money tariff item. kind holds FlagActive, and getTrackState treats the kinds
     * differently: kind 0 is added to the price, kind 1 acts as a minimum total, and kind 2 adds a
     * percentage for one payment type. Despite their names, startSec and endSec hold minutes of
     * the day from minutesOfDay, while startMillis and endMillis keep the parsed times that are
     * printed as HH:mm on the receipt.
     */
    public final class FixMoney {
        public String caption;
        public int kind;
        public int startSec;
        public int endSec;
        public double money;
        public long startMillis;
        public long endMillis;
        public int typePayId;

        /**
         * typePayId falls back to 0 when TypePay_ID is missing. getTrackState applies a kind 2
         * entry only when typePayId equals the order's paymentType, so an entry with 0 matches
         * only orders whose paymentType is also 0.
         */
        public FixMoney() {
            this.typePayId = 0;
        }
    }

    /**
     * A per-minute tariff rule. minuteCost is charged for each minute after startMinute, and at
     * most minuteLen minutes are billed. flagActive picks the time measure that getTrackState
     * bills: 0 work time, 1 moving time, 2 idle time, 3 and 8 client waiting, 10 the wait worked
     * out from status times. When zoneIn or zoneNotIn is non-zero, addOrderItems copies the rule
     * into a per-order TripInfo, and findFreeCheckpoint skips it.
     */
    public final class TimeMoney {
        public String name;
        public int id;
        public int flagActive;
        public long startMillis;
        public long endMillis;
        public int startSec;
        public int endSec;
        public double minuteCost;
        public int zoneIn;
        public int zoneNotIn;
        public int useNotGps;
        public int marginRoundId;
        public int marginRoundMoneyId;
        public double minuteLen;
        public double startMinute;
    }

    /**
     * A per-kilometre tariff rule. The distance field holds the Money attribute, the price per km.
     * runStart is the kilometres that must be driven before billing starts, runLen caps the billed
     * kilometres, and minuteStart is the minutes of work required first. type holds the ID
     * attribute. getTrackState uses paramStartOnlyZone as the rounding rule id for the kilometres
     * and marginRoundId as the one for the money.
     */
    public final class DistMoney {
        public String name;
        public int type;
        public int flagActive;
        public long startMillis;
        public long endMillis;
        public int startSec;
        public int endSec;
        public double distance;
        public int zoneIn;
        public int zoneNotIn;
        public int marginRoundId;
        public int marginRoundMoneyId;
        public double minuteStart;
        public double runStart;
        public double runLen;
        public int paramStartOnlyZone;
    }

    /**
     * An equipment price block for a time window. Despite its name, id holds the start minute of
     * the day and endTime the end minute, both from minutesOfDay. items lists the equipment
     * covered, each with its price from M in latitude and the P value in longitude. fillOrderRows
     * drops unlisted equipment when sope is 1.
     */
    public final class OptEquip {
        public int id;
        public int endTime;
        public int sope;
        public ArrayList<TaxiOrder> items;
    }

    /**
     * A tariff. code comes from the ID attribute and is matched against an order's tariff.comment
     * by findGroupByCode. getTrackState takes the free waiting minutes from flags for feedType 1
     * orders and from flags2 otherwise. state is IsBoard, and fillActiveRoutes offers only the
     * tariffs with 1. note holds CO, and alerts holds the TP_ID pay types that fillOptions offers.
     */
    public final class Tariff
    {
        public String code;
        public String name;
        public int state;
        public int flags;
        public int flags2;
        public int marginRoundId;
        public String note;
        public ArrayList<FixMoney> addons;
        public ArrayList<TimeMoney> checkpoints;
        public ArrayList<DistMoney> segments;
        public ArrayList<OptEquip> blocks;
        public ArrayList<ItemData> alerts;
        public ArrayList<ZoneCost> extras;

        /**
         * Only blocks is created here; addons, checkpoints, segments, alerts and extras stay null.
         * Every code that builds a Tariff, including the fallback in getTrackState, assigns all of
         * these lists before the tariff is used.
         */
        public Tariff() {
            this.code = "0";
            this.name = "";
            this.state = 0;
            this.flags = 0;
            this.flags2 = 0;
            this.blocks = new ArrayList<OptEquip>();
            this.marginRoundId = 0;
            this.note = "";
        }
    }

    /**
     * A named polygon. xs and ys hold the vertex coordinates in parallel arrays, one pair per
     * vertex. isInsidePolygon, findPolygon and getPolygonName look a polygon up by id, and tariff
     * items refer to these ids through zoneIn and zoneNotIn.
     */
    public final class ControlZone
    {
        public int id;
        public String name;
        public double[] xs;
        public double[] ys;
    }

    /**
     * A rounding rule referred to by id from tariff items. limit holds TypeRound, which selects
     * the mode in roundToRule, and param is the step. For example, rule limit 1 with param 5 turns
     * 12 into 15.
     */
    public final class MarginRound
    {
        public int id;
        public int limit;
        public double param;
    }

    /**
     * A zone markup active in a time window. startMinute and endMinute are minutes of the day.
     * addOrderItems copies each waypoint into a status 2 TripInfo, and getTrackState bills only
     * the one with the largest fixed part.
     */
    public final class ZoneCost
    {
        public int kind;
        public String caption;
        public int flagActive;
        public int startMinute;
        public int endMinute;
        public ArrayList<GeoPoint> waypoints;
    }

    /**
     * One zone markup entry. order holds Z_ID, the polygon id. lat (P1) is the fixed amount,
     * longitude (P2) the free kilometres, and distance (P3) the price per kilometre beyond them.
     * getTrackState reads these three through the TripInfo fields fromLatitude, fare and distance.
     */
    public final class GeoPoint
    {
        public int order;
        public double lat;
        public double longitude;
        public double distance;
        public int marginRoundId;

        public GeoPoint() {
            this.marginRoundId = 0;
        }
    }

    /** A server event about one order: its id and what happened (see handleOrderEvent). */
    public static final class OrderEvent {
        public String orderId;
        public int eventType;
    }

    /**
     * A status transition rule from loadStatusRulesXml. index holds main_stat, the action it
     * applies to. When resolveResult gets a result of 1 the new status is first (to_stat1); a
     * result of 2 gives last (to_stat2).
     */
    public final class MsgRef {
        public int index;
        public int first;
        public int last;
    }

    /**
     * Display data for one status code. text holds the Name attribute and hint the ico attribute.
     * resolveResult copies hint into lastMessage and text into lastInfo.
     */
    public final class StatusItem {
        public int code;
        public String text;
        public String hint;
    }

    public final class Step {
        public String label;
        public double weight;
        public double ratio = 0.0;
        public int kind = 0;
        public int code;
        public int passengersHold = 0;
        public int index;
        public int flag = 0;
        public int order;
        public int enabled = 1;
    }

    /**
     * Deadline for ringtones, built with TimeUtil.deadlineAfter and compared with
     * System.currentTimeMillis. Each sound method pushes it ahead before playing, and
     * updateTopVisible stops every ringtone once it has passed.
     */
    public long lastSoundTime;
    public long lastCheckTime;
    /**
     * Time of the last offered-order list parse. sendOrderRequests sends route requests for
     * offered orders only while this is newer than deadlineAfter(-60).
     */
    public long lastOrderUpdate;
    /**
     * StatusItem entries loaded by loadStatusesXml. getStatusItem searches them before its
     * built-in table.
     */
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * MsgRef transition rules loaded by loadStatusRulesXml and read by resolveResult.
     */
    public ArrayList<Object> pendingItems = new ArrayList<>();
    /**
     * handleOrderEvent replaces the placeholder with cancelMessage followed by the order HTML.
     * Because the template is only the placeholder, the message body is exactly those two parts
     * joined.
     */
    public String bodyOrderTemplate = "@BodyOrderTXT@";
    /**
     * HTML banner put in front of the order text when handleOrderEvent builds a message for an
     * order that was taken away.
     */
    public String cancelMessage = "<b><font color=#FF0000 size=4><div align='center'>Данный заказ был снят!</font></b></p>";
    public ArrayList<Object> typePays = new ArrayList<>();
    /**
     * The driver's own orders. Each OrderState has its data in tariff, and clientCode is the key
     * every lookup here uses. notifyChanged saves this list to the database.
     */
    public ArrayList<OrderState> orders = new ArrayList<>();
    /**
     * Loaded Tariff objects. loadTariffs appends them, while afterTariffsLoaded inserts at index
     * 0. findGroupByCode returns the first code match, so a merged tariff hides a same-code tariff
     * from loadTariffs.
     */
    public ArrayList<Object> routes = new ArrayList<>();
    /**
     * ControlZone polygons, searched by id in isInsidePolygon, findPolygon and getPolygonName.
     */
    public ArrayList<Object> controlZones = new ArrayList<>();
    /**
     * MarginRound rules that roundToRule searches by id.
     */
    public ArrayList<Object> marginRounds = new ArrayList<>();
    /**
     * PlaceCode entries decoded by parseOptions.
     */
    public ArrayList<Object> extraItems = new ArrayList<>();
    /**
     * Equipment catalogue as TaxiOrder objects that carry only orderId and orderName.
     * fillOrderRows copies it, and getTrackState takes display names from it.
     */
    public ArrayList<Object> equipmentTypes = new ArrayList<>();
    /**
     * FareDetails entries built by loadZonesXml from Zone elements.
     */
    public ArrayList<Object> zoneList = new ArrayList<>();
    /**
     * MessageRef wrappers for messages that have a status 2 binding. updateTopVisible picks one
     * into settings, and addNewOrders checks titles here to skip messages already present.
     */
    public ArrayList<Object> activeWrappers = new ArrayList<>();
    public ArrayList<Object> geoGroups = new ArrayList<>();
    /**
     * Offered orders as Order rows, rebuilt by each parse, plus at most one separator row with
     * pageSize 2. Route replies store travel values on these rows.
     */
    public ArrayList<Object> orders2;
    /**
     * Scratch list that a parse fills before its rows replace orders2; it is emptied again
     * afterwards.
     */
    public ArrayList<Object> aux;
    public ArrayList<Object> events;
    /**
     * Numeric CheckSumm of the loaded tariff XML. The constructor sets it to 0 when loadTariffs
     * throws.
     */
    public long checkSum;
    /**
     * The same CheckSumm attribute kept as text; "0000" until a tariff document is parsed.
     */
    public String bsoChecksumText;
    /**
     * BSO entries as NumberedItem objects, loaded from the Bso table or replaced by saveBsoXml.
     */
    public ArrayList<Object> bsoList;
    /**
     * BSO checksum, kept in the BSOCheckSumm preference.
     */
    public long bsoChecksum;
    /**
     * A SettingsStore whose decoding helpers are used when control zones are read and in
     * parseOptions.
     */
    public SettingsStore soundPool;
    public ArrayList<Object> news;
    /**
     * Order chosen by updateTopVisible for display; null when no order binding matched.
     */
    public OrderState currentOrder;
    /**
     * Message wrapper chosen by updateTopVisible when it returns 2.
     */
    public MessageRef settings;
    /**
     * Despite its name, updateTopVisible stores the display text here: the current HH:mm:ss clock
     * or a countdown from formatMillisDuration.
     */
    public String driverPhone;
    /**
     * Colour chosen by updateTopVisible: black with the clock, red with a binding countdown, green
     * with an order's own timer.
     */
    public int currentState;
    public BsoDao database;
    public Context context;
    /**
     * Session key sent with every route request. sendOrderRequests fills it once from
     * AppUtils.sessionKey and leaves it empty on failure.
     */
    public String driverName;
    /**
     * Status code picked by resolveResult, together with lastMessage (icon key), lastInfo (status
     * text) and lastCommandText (label of a matched order service).
     */
    public int currentOrderState;
    public String lastMessage;
    public String lastInfo;
    public String lastCommandText;
    /**
     * Shared scan position for findRouteSegment, findSegment, findRouteStep, findFreeCheckpoint
     * and findCheckpointOfType4. Each saves the index of its hit here, so a caller sets it to 0,
     * calls, then increments it to resume after the hit. Reusing it without a reset continues a
     * previous scan.
     */
    public int counter;
    /**
     * Ringtone for status changes (playStatusChangeSound). alarmRingtone serves the new order list
     * and cancelRingtone the incoming order sound (playIncomeSound). stopRingtones halts all
     * three.
     */
    public Ringtone alertRingtone;
    public Ringtone alarmRingtone;
    public Ringtone cancelRingtone;
    /**
     * Cap on route requests in flight. Once pendingRequests reaches it, the loop over offered
     * orders in sendOrderRequests stops.
     */
    public int pendingCount;
    /**
     * Route requests in flight: sendOrderRequests adds one per request started, and the listener
     * subtracts one per reply, whether or not the reply has data.
     */
    public int pendingRequests;
    public final Handler listener;
    /**
     * Driver position used as the origin of route requests. Note that the requests put the
     * longitude before the latitude.
     */
    public double currentLatitude;
    public double currentLongitude;
    /**
     * sendOrderRequests reads this as a state, sending requests only for values 1 to 5, or 7 with
     * a known latitude. The value itself is the last request parameter.
     */
    public int retryCount;
    /**
     * Settings holder. pageIndex 0 disables route requests, and autoOnTaxometr makes the start of
     * a trip set serviceClass to 1.
     */
    public SettingsManager settings2;
	/**
	 * OrderRecord bindings. Status 1 ties a binding to an order by clientCode in address, status 2
	 * to a message by title. distance acts as a state: 0 waits with a countdown and removal, 1 is
	 * accepted, 2 counts down and then becomes 1. createdTime is the countdown deadline,
	 * updatedTime the sound deadline. Several methods lock on this list.
	 */
	public ArrayList<Object> bindings = new ArrayList<Object>();
    public double lasttempTarif;
    public ArrayList<Object>     objectList;
    public ArrayList<Object> bsowaits;

    /**
     * Receives the shared settings and the activity context, then runs the load steps in a fixed
     * order. Tariffs come first so that later steps can find the loaded pay types and tariffs.
     */
    public OrderManager(SettingsManager settingsManager, Context c) {
        new ArrayList();
        this.orders2 = new ArrayList<>();
        this.aux = new ArrayList<>();
        this.events = new ArrayList<>();
        this.checkSum = (long) 0;
        this.bsoChecksumText = "0000";
        this.bsoList = new ArrayList<>();
        this.bsoChecksum = 0L;
        this.soundPool = null;
        this.news = new ArrayList<>();
        this.currentOrder = null;
        this.settings = null;
        this.driverPhone = "";
        this.currentState = 0;
        this.database = null;
        this.context = null;
        this.driverName = "";
        this.currentOrderState = 0;
        this.lastMessage = "";
        this.lastInfo = "";
        this.lastCommandText = "";
        this.counter = 0;
        Pattern.compile("<[^>]*?>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        this.alertRingtone = null;
        this.alarmRingtone = null;
        this.cancelRingtone = null;
        // At most two route requests for offered orders may be in flight at once (see
        // sendOrderRequests).
        this.pendingCount = 2;
        this.pendingRequests = 0;
        // Receives the results of background route time requests and updates the matching orders
        this.listener = new Handler() {
            // Starts three seconds in the past so the first reply refreshes the screen at once.
            // After a refresh it is pushed two seconds ahead, so replies arriving faster than that
            // update data without redrawing.
            public long lastRefresh = System.currentTimeMillis() - 3000;
            @Override
            public final void handleMessage(Message msg) {
                // arg1 2 marks a route reply. The pending counter drops before the null check, so
                // even a reply without data frees a request slot.
                if (msg.arg1 == 2) {
                    BaseBundle b = msg.getData();
                    OrderManager.this.pendingRequests--;
                    if (b == null) return;
                    // arg2 1 carries a result. UUID is the order code, jamsTime the travel time
                    // and Len the route length.
                    if (msg.arg2 == 1) {
                        String code = b.getString("UUID");
                        final double x = b.getDouble("jamsTime");
                        final double y = b.getDouble("Len");
                        // Every own order with this code takes the result. volume holds the travel
                        // time, weight the length.
                        for (int i = 0; i < OrderManager.this.orders.size(); i++) {
                            final OrderState order = OrderManager.this.orders.get(i);
                            if (order.tariff.clientCode.equals(code)) {
                                order.tariff.volume = x;
                                order.tariff.weight = y;
                                // acceptTime moves 60 ahead, so sendOrderRequests does not ask
                                // again for this order until then. arrivalTime becomes now plus
                                // the travel time.
                                order.tariff.acceptTime = TimeUtil.deadlineAfter(60);
                                System.currentTimeMillis();
                                System.currentTimeMillis();
                                order.tariff.arrivalTime = TimeUtil.deadlineAfter((int) order.tariff.volume);
                            }
                        }
                        // Offered rows are matched on title. longitude stores the travel time and
                        // latitude the length, updatedAt throttles the next request, and createdAt
                        // is the arrival time.
                        for (int i = 0; i < OrderManager.this.orders2.size(); i++) {
                            final Order history = (Order) OrderManager.this.orders2.get(i);
                            if (history.title.equals("" + code)) {
                                history.longitude = x;
                                history.latitude = y;
                                history.updatedAt = TimeUtil.deadlineAfter(60);
                                System.currentTimeMillis();
                                System.currentTimeMillis();
                                history.createdAt = TimeUtil.deadlineAfter((int) history.longitude);
                            }
                        }
                        // At most one full refresh per two seconds; the context must be the
                        // MainActivity.
                        if (lastRefresh < System.currentTimeMillis()) {
                            ((MainActivity) OrderManager.this.context).refreshAllFragments();
                            lastRefresh = (System.currentTimeMillis() + 2000);
                        }
                    }
                    // arg2 3 sets pageIndex to 0, which makes sendOrderRequests return at once, so
                    // no more requests start until pageIndex is set again.
                    if (msg.arg2 == 3) {
                        OrderManager.this.settings2.pageIndex = 0;
                    }
                    // Each reply starts the next round, so requests keep chaining while slots and
                    // due orders remain.
                    OrderManager.this.sendOrderRequests();
                }
            }
        };
        this.currentLatitude = 0.0;
        this.currentLongitude = 0.0;
        this.retryCount = 0;

        // context must be a MainActivity for the later casts, and its application must be a
        // TMainClassApp, whose uploader becomes the database.
        this.context = c;
        this.settings2 = settingsManager;
        this.soundPool = new SettingsStore(c, 9);
        this.database = ((TMainClassApp) c.getApplicationContext()).uploader;
        // Each load step has its own try block, so one failure only logs and the rest still run. A
        // tariff failure also sets checkSum to 0.
        try {
            loadTariffs();
        } catch (Exception ex) {
            this.checkSum = 0;
        }
        try {
            reloadOrders();
        } catch (Exception ex) {
            Log.e("iTaxi_TMess", "Ошибка загрузки заказов :" + ex.getMessage());
        }
        try {
            loadSoundEvents();
        } catch (Exception ex) {
            Log.e("iTaxi_TMess", "Ошибка загрузки звуковых событий :" + ex.getMessage());
        }
        try {
            loadBsoList();
        } catch (Exception ex) {
            Log.e("iTaxi_TMess", "Ошибка загрузки БСО :" + ex.getMessage());
        }
        // News is reloaded from the database. addNewOrders then creates bindings for stored shown
        // messages, which needs the database and the bindings list set above.
        this.news.clear();
        this.database.loadNews(this.news);
        addNewOrders();
        try {
            loadStatusesXml();
        } catch (Exception ex) {
            Log.e("iTaxi_TMess", "Ошибка загрузки статусов:" + ex.getMessage());
        }
        try {
            loadStatusRulesXml();
        } catch (Exception ex) {
            Log.e("iTaxi_TMess", "Ошибка загрузки переходов межуду статусами:" + ex.getMessage());
        }
    }

    /**
     * Reads sound_events.xml from the Solrato/iTaxi/Config folder on external storage, creating
     * the folder when it is missing. Nothing happens unless the storage state is "mounted". A
     * parse error is logged; an IO or configuration error returns silently.
     */
    public static void loadSoundEvents()
    {
        if (Environment.getExternalStorageState().equals("mounted"))
        {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File file = new File(externalStorageDirectory, "/Solrato/iTaxi/Config/");
            if (!file.exists())
                file.mkdirs();

            Document doc;
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = builder.parse(new File(file, "sound_events.xml"));
            }
            catch (SAXException ex) {
                Log.e("iTaxi_TMess", new StringBuilder("LoadSoundEvents - Ошибка SAXException ")
                        .append(ex.getMessage()).toString());
                return;
            }
            catch (IOException | ParserConfigurationException ex) {
                // An absent file ends up here as an IOException, so a missing configuration is not
                // an error.
                return;
            }
            // For NewOrderList, InComeNewOrder and OnChangeStatus entries the FileName attribute
            // is read; an entry without it throws, and the constructor catches and logs that.
            Node root = doc.getDocumentElement();
            for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                Node node = root.getChildNodes().item(i);
                if (!node.getNodeName().equals("#text")) {
                    if (node.getNodeName().equals("NewOrderList")) {
                        node.getAttributes().getNamedItem("FileName").getNodeValue();
                    }
                    if (node.getNodeName().equals("InComeNewOrder")) {
                        node.getAttributes().getNamedItem("FileName").getNodeValue();
                    }
                    if (node.getNodeName().equals("OnChangeStatus")) {
                        node.getAttributes().getNamedItem("FileName").getNodeValue();
                    }
                }
            }
        }
    }

    /**
     * Formats a second count as "[d ]HH:MM:SS" with two-digit fields. For example, 90061 gives 1
     * day with 3661 left, so the result is "1 01:01:01". Hours of ten or more print without
     * padding, for example "23:".
     */
    public static String formatSeconds(int value) {
        int days = value / 86400;
        String d = "";
        if (days > 0) {
            d = days + " ";
            value = value - days * 86400;
        }
        int hours = value / 3600;
        StringBuilder hourBuilder = new StringBuilder(d);
        if (hours <= 9) {
            hourBuilder.append("0");
        }
        String withHours = hourBuilder.append(hours).append(":").toString();
        int rest = value - hours * 3600;
        int minutes = rest / 60;
        StringBuilder minuteBuilder = new StringBuilder(withHours);
        if (minutes <= 9) {
            minuteBuilder.append("0");
        }
        String withMinutes = minuteBuilder.append(minutes).append(":").toString();
        int seconds = rest - minutes * 60;
        StringBuilder secondBuilder = new StringBuilder(withMinutes);
        if (seconds <= 9) {
            secondBuilder.append("0");
        }
        return secondBuilder.append(seconds).toString();
    }

    /**
     * Like formatSeconds but for milliseconds, and each part is printed without its sign. For
     * example, -61000 ms gives -61 s, minutes -1 and seconds -1, printed as "00:01:01".
     * updateTopVisible therefore shows a passed deadline as a positive countdown.
     */
    public static String formatMillisDuration(long value) {
        long totalSeconds = value / 1000L;
        int time = (int) totalSeconds;
        int days = time / 86400;
        int daySeconds = 86400 * days;
        long rest = totalSeconds - daySeconds;
        int hours = (int) (rest / 3600L);
        int hourSeconds = hours * 3600;
        int minutes = (int) (rest - hourSeconds) / 60;
        int seconds = time - daySeconds - hourSeconds - minutes * 60;

        String r;
        if (Math.abs(days) > 0) {
            r = Math.abs(days) + " ";
        } else {
            r = "";
        }
        String withHours = (Math.abs(hours) > 9 ? new StringBuilder(r) : new StringBuilder(r).append("0"))
                .append(Math.abs(hours)).append(":").toString();
        String withMinutes = (Math.abs(minutes) > 9 ? new StringBuilder(withHours) : new StringBuilder(withHours).append("0"))
                .append(Math.abs(minutes)).append(":").toString();
        return (Math.abs(seconds) > 9 ? new StringBuilder(withMinutes) : new StringBuilder(withMinutes).append("0"))
                .append(Math.abs(seconds)).toString();
    }

    /**
     * Replaces orders2 with the <Order> children of a server reply. Route results already stored
     * on known rows are kept, a separator row is added, and route requests start. Returns true
     * when an order not in the previous list has is_disable 0.
     */
    public final boolean parseOrders(Element orders) {
        NodeList ls = orders.getChildNodes();
        // Pickup times are read with this pattern in the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        System.currentTimeMillis();
        this.lastOrderUpdate = System.currentTimeMillis();
        Boolean hasNewOrders = Boolean.FALSE;
        aux.clear();
        int i;
        for (i = 0; i < ls.getLength(); i++) {
            Node node = ls.item(i);
            if (node.getNodeName().equals("Order")) {
                Order order = new Order();
                // ID, OrderInfo, NearestTime, Lat and Long are required. A missing or unparsable
                // one throws out of the whole method and leaves orders2 as it was; the other
                // attributes are optional.
                order.title = node.getAttributes().getNamedItem("ID").getNodeValue();
                order.zoneOwner = node.getAttributes().getNamedItem("OrderInfo").getNodeValue();
                try {
                    order.zoneLabel = node.getAttributes().getNamedItem("Comment").getNodeValue();
                } catch (Exception ex) {
                }
                // count holds NearestTime. The first row with 0 gets the separator row inserted
                // before it below.
                order.count = Integer.parseInt(node.getAttributes().getNamedItem("NearestTime").getNodeValue());
                try {
                    // An unparsable TimePodachi is only printed and leaves timeStamp at its
                    // default.
                    order.timeStamp = dateFormat.parse(node.getAttributes().getNamedItem("TimePodachi").getNodeValue()).getTime();
                } catch (DOMException | ParseException e) {
                    e.printStackTrace();
                }
                // posLeft is the latitude and posTop the longitude of the pickup.
                // sendOrderRequests only asks for routes when posLeft is above 0.
                order.posLeft = Float.parseFloat(node.getAttributes().getNamedItem("Lat").getNodeValue());
                order.posTop = Float.parseFloat(node.getAttributes().getNamedItem("Long").getNodeValue());
                order.updatedAt = 0;
                try {
                    order.zoneNote = node.getAttributes().getNamedItem("short_info_param1").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.zoneColor = node.getAttributes().getNamedItem("short_info_param2").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.zoneStatus = node.getAttributes().getNamedItem("short_info_param3").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.rowText = node.getAttributes().getNamedItem("name_client").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.rowSubtext = node.getAttributes().getNamedItem("url").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.mapUrl = node.getAttributes().getNamedItem("good_order").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.mapTitle = node.getAttributes().getNamedItem("bad_order").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.mapKey = node.getAttributes().getNamedItem("end_order").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    node.getAttributes().getNamedItem("sys_name_pay").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.zoneId = Integer.parseInt(node.getAttributes().getNamedItem("backcolor_param1").getNodeValue());
                } catch (Exception ex) {
                }
                try {
                    order.zoneIndex = Integer.parseInt(node.getAttributes().getNamedItem("backcolor_param2").getNodeValue());
                } catch (Exception ex) {
                }
                try {
                    order.zoneRank = Integer.parseInt(node.getAttributes().getNamedItem("backcolor_param3").getNodeValue());
                } catch (Exception ex) {
                }
                try {
                    order.menuIndex = Integer.parseInt(node.getAttributes().getNamedItem("backcolor_dop_comment1").getNodeValue());
                } catch (Exception ex) {
                }
                try {
                    order.menuId = Integer.parseInt(node.getAttributes().getNamedItem("backcolor_dop_comment2").getNodeValue());
                } catch (Exception ex) {
                }
                try {
                    order.mapNote  = node.getAttributes().getNamedItem("add_dop_comment1").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.mapLabel  = node.getAttributes().getNamedItem("add_dop_comment2").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.menuRank = Integer.parseInt(node.getAttributes().getNamedItem("bkg_color").getNodeValue());
                } catch (Exception ex) {
                }
                try {
                    order.zoneLevel = Integer.parseInt(node.getAttributes().getNamedItem("multi_addr").getNodeValue());
                } catch (Exception ex) {
                }
                // is_disable defaults to 1 when absent or unparsable, so such an order never
                // counts as new. The JSON parser has no such default.
                try {
                    order.zoneFlags = Integer.parseInt(node.getAttributes().getNamedItem("is_disable").getNodeValue());
                } catch (Exception ex) {
                    order.zoneFlags = 1;
                }
                try {
                    order.menuText  = node.getAttributes().getNamedItem("add_dop_comment2_1").getNodeValue();
                } catch (Exception ex) {
                }
                try {
                    order.menuHint  = node.getAttributes().getNamedItem("add_dop_comment2_2").getNodeValue();
                } catch (Exception ex) {
                }
                // A row already in the previous list keeps its route values, so it is not asked
                // for again at once. A new row sets the result only when is_disable is 0.
                Order f = findContact(order.title);
                if (f == null) {
                    if (order.zoneFlags == 0) {
                        hasNewOrders = Boolean.TRUE;
                    }
                } else {
                    order.updatedAt = f.updatedAt;
                    order.longitude = f.longitude;
                    order.latitude = f.latitude;
                    order.createdAt = f.createdAt;
                }
                aux.add(order);
            }
        }
        // orders2 still holds the previous list here, so rowIcon and rowCount carry over from the
        // old row with the same title.
        for (i = 0; i < aux.size(); i++)
        {
            Order location = findRouteByCode(((Order) aux.get(i)).title);
            if (location != null) {
                ((Order) aux.get(i)).rowIcon = location.rowIcon;
                ((Order) aux.get(i)).rowCount = location.rowCount;
            }
        }
        // Old rows are nulled and removed before the new rows are added, so readers never see a
        // mix of both lists.
        for (i = 0; i < orders2.size(); i++) {
            orders2.set(i, null);
        }
        if (orders2.size() > 0) orders2.clear();
        orders2.addAll(aux);
        for (i = 0; i < aux.size(); i++) {
            aux.set(i, null);
        }
        if (aux.size() > 0) aux.clear();

        // Insert a separator row before the first order without a nearest time
        for (i = 0; i < orders2.size(); i++) {
            if (((Order) orders2.get(i)).count == 0) {
                Order separator = new Order();
                // pageSize 2 marks the separator; getOrderCount counts only rows with pageSize 1.
                separator.pageSize = 2;
                orders2.add(i, separator);
                break;
            }
        }
        // A fresh list makes the new offered rows eligible for route requests right away.
        sendOrderRequests();
        return hasNewOrders;
    }

    /**
     * Plays the new-order-list sound. With UseDefConfigSound on (default true) it uses the bundled
     * raw neworderlist resource. Otherwise it plays the URI stored under NewOrderList, unless that
     * is "Silent" or empty. A ringtone that is still playing is not restarted. The result is true
     * on every path.
     */
    public final Boolean playNewOrderSound() {
        // Sets the deadline before playing, so updateTopVisible does not stop this sound at once.
        lastSoundTime = TimeUtil.deadlineAfter(2);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String path = shared.getString("NewOrderList", "Silent");
        if (path.equals("")) path = "Silent";
        Uri uri = Uri.parse(new StringBuilder("android.resource://")
                .append(context.getApplicationContext().getPackageName()).append("/raw/neworderlist").toString());
        Ringtone ringtone;
        if (shared.getBoolean("UseDefConfigSound", true)) {
            if (alarmRingtone == null || !alarmRingtone.isPlaying()) {
                ringtone = RingtoneManager.getRingtone(context, uri);
                alarmRingtone = ringtone;
                alarmRingtone.play();
            }
            return true;
        }
        if (!path.equals("Silent")) {
            Log.d("iTaxi_TMess", "File:" + path);
            if (alarmRingtone == null || !alarmRingtone.isPlaying()) {
                    ringtone = RingtoneManager.getRingtone(context, Uri.parse(path));
                    alarmRingtone = ringtone;
                    alarmRingtone.play();
            }
            return true;
        }
        return true;
    }

    /**
     * Same flow as playNewOrderSound for status changes: the OnChangeStatusOrder preference or the
     * raw onchangestatus resource, played through alertRingtone.
     */
    public final void playStatusChangeSound() {
        lastSoundTime = TimeUtil.deadlineAfter(2);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String path = shared.getString("OnChangeStatusOrder", "Silent");
        if (path.equals("")) path = "Silent";
        Uri uri = Uri.parse(new StringBuilder("android.resource://")
                .append(context.getApplicationContext().getPackageName()).append("/raw/onchangestatus").toString());
        Ringtone ringtone;
        if (shared.getBoolean("UseDefConfigSound", true)) {
            if (alertRingtone == null || !alertRingtone.isPlaying()) {
                ringtone = RingtoneManager.getRingtone(context, uri);
                alertRingtone = ringtone;
                alertRingtone.play();
            }
            return;
        }
        if (!path.equals("Silent")) {
            if (alertRingtone == null || !alertRingtone.isPlaying()) {
                ringtone = RingtoneManager.getRingtone(context, Uri.parse(path));
                alertRingtone = ringtone;
                alertRingtone.play();
            }
            return;
        }
    }

    // Removes stored config uuids that are not in the given list; returns true if any was removed
    public final boolean pruneOrders(ArrayList<String> list){
         // The flag stays true once any entry is removed, and a thrown error still returns the
         // value reached so far.
         boolean someFlag = false;
        try {
        	 ArrayList<String> localArrayList = this.database.getConfigUuids();
        	 int i = 0;
        	 someFlag = false;
        	 // i moves on only when the entry is kept. A removal shifts the next entry into slot
        	 // i, which must be checked next.
        	 while(i < localArrayList.size())
        	  {
                  int k = 0;
                  boolean find = false;
                  while(k < list.size())
                  {
                   if(((String)list.get(k)).equals(localArrayList.get(i)))
                   {
                    find = true;
                    break;
                   }
                   k = k + 1;
                  }
                  // The configuration file is deleted from the database before the local list
                  // entry goes, so a failure between the two leaves the stored file deleted.
                  if (!find) {
                   this.database.deleteConfFile((String)localArrayList.get(i));
                   localArrayList.set(i, null);
                   localArrayList.remove(i);
                   someFlag=true;
                  } else {
                   i = i + 1;
                  }
             }
        } catch (Exception e){
		      Log.e("iTaxi_TMess", "Ошибка " + e.getMessage());
        }
        return someFlag;
    }

    /**
     * Plays the incoming-order sound through cancelRingtone: the raw incomeorder resource under
     * UseDefConfigSound (default true), otherwise the InComeNewOrder URI unless it is Silent. The
     * deadline is set 30 ahead instead of 2, so updateTopVisible lets this sound run longer.
     */
    public final void playIncomeSound(){
        this.lastSoundTime = TimeUtil.deadlineAfter(30);
        SharedPreferences ringtone = PreferenceManager.getDefaultSharedPreferences(this.context);
        String str = ringtone.getString("InComeNewOrder", "Silent");
        if (str.equals("")) {
          str = "Silent";
        }
        Uri localUri = Uri.parse(new StringBuilder("android.resource://")
                .append(this.context.getApplicationContext().getPackageName()).append("/raw/incomeorder").toString());

        if (ringtone.getBoolean("UseDefConfigSound", true)) {
          // A ringtone still playing is left alone, so repeated calls from updateTopVisible do not
          // restart it.
          if ((this.cancelRingtone == null) || (!this.cancelRingtone.isPlaying())) {
            this.cancelRingtone = RingtoneManager.getRingtone(this.context, localUri);
          } else {
    		return;

          }
        } else {
          if (str.equals("Silent")) {
        	  	return;
          }
          if ((this.cancelRingtone != null) && (this.cancelRingtone.isPlaying())){
  			return;
          }
          this.cancelRingtone = RingtoneManager.getRingtone(this.context, Uri.parse(str));
          }
          // Reached only after a fresh ringtone was assigned on one of the two branches above.
          this.cancelRingtone.play();
          return;
      }

    // Removes news items whose titles are not in the given list; returns true if any was removed
    public final boolean pruneTrackedOrders(ArrayList<String> list){
        int i = 0;
        boolean someFlag = false; 
        try {
         // Each news item must be an OrderState2. i moves on only for kept items, because a
         // removal shifts the next one into slot i.
         while(i < this.news.size()) {
          OrderState2 someState = (OrderState2)this.news.get(i);
          String someTitle = someState.title;
          boolean find = false;
          int k = 0;
          while (k < list.size())
          {
           if(((String)list.get(k)).equals(someTitle)) 
           {
            find = true;
            break;
           }
           k=k+1;
          }
          // The item leaves memory before its database row is deleted. If the delete throws, the
          // loop ends and the flag reached so far is returned.
          if(!find) {
           this.news.set(i, null);
           this.news.remove(i);
           this.database.deleteNews(someState.title);
           someFlag = true;
          }
          else {
           i=i+1;
          }
         }
        } catch(Exception e){
         Log.e("iTaxi_TMess", "Ошибка " + e.getMessage());
        }
        
        return someFlag;
    }

    /**
     * Starts route requests. First it covers own orders whose acceptTime has passed. Then, while
     * fewer than pendingCount are in flight, it covers offered rows whose updatedAt has passed.
     * Each request sends the order code, the driver position (longitude first), the target point,
     * driverName and retryCount, and the reply comes back through listener.
     */
    public final void sendOrderRequests(){
        // pageIndex 0 turns requests off; the listener sets it when a reply has arg2 3.
        if(this.settings2.pageIndex == 0)
         return; 
        
        try {
         // The session key is fetched once; if the lookup throws, driverName stays empty and
         // requests go out with an empty value.
         if(this.driverName.equals("")){
        	 
               MainActivity localMainActivity = (MainActivity)this.context;
               TMainClassApp localTMainClassApp = (TMainClassApp)localMainActivity.getApplication();
               this.driverName = AppUtils.sessionKey;
         } 
        } catch (Exception e) {
         this.driverName = ""; 
        }

        int state = this.retryCount;
        // retryCount gates the whole method. For example 3 passes, 7 passes only with a known
        // latitude, and 0, 6 or 8 return at once.
        if(!((state > 0 && state < 6) || (state == 7 && this.currentLatitude != 0.0))){
            return;
        }
       
        for (int i=0; i < this.orders.size(); i++) {
         OrderState order = this.orders.get(i);
         long acceptTime = order.tariff.acceptTime;
         System.currentTimeMillis();
         
         if(acceptTime < System.currentTimeMillis()) {
          // acceptTime is pushed 20 ahead before the coordinate check, so an order without
          // coordinates is looked at again only after that delay.
          order.tariff.acceptTime = TimeUtil.deadlineAfter(20);
          OrderData tariff = order.tariff;
          int statusCode = tariff.statusCode;
                    
          // For statuses 8, 12, 2 and 11 the target is the pickup point (startLat, startLon). For
          // every other status it is the destination (endLat, endLon). A target whose latitude is
          // not above 0 is skipped.
          if((statusCode != 8) && (statusCode != 12) && (statusCode != 2) && (statusCode != 11)){
            if(!(tariff.endLat > 0.0)){
              continue;
            }
            // clientCode goes through new Integer, so a code that is not a whole number throws out
            // of this method.
            new RouteRequestTask(this.context, this.listener).execute(new String[]{"SolratoN1", new Integer(order.tariff.clientCode).toString(),  new Double(this.currentLongitude).toString(), new Double(this.currentLatitude).toString(), new Double(order.tariff.endLat).toString(), new Double(order.tariff.endLon).toString(), this.driverName, new StringBuilder().append(this.retryCount).append("").toString()});
          } else {
            if(!(tariff.startLat > 0.0)){
              continue;
            }
            new RouteRequestTask(this.context, this.listener).execute(new String[]{"SolratoN1", new Integer(order.tariff.clientCode).toString(),  new Double(this.currentLongitude).toString(), new Double(this.currentLatitude).toString(), new Double(order.tariff.startLat).toString(), new Double(order.tariff.startLon).toString(), this.driverName, new StringBuilder().append(this.retryCount).append("").toString()});
          }
    	     // Each request sent counts in pendingRequests; the route handler counts it down on reply.
    	     this.pendingRequests = this.pendingRequests + 1;
    	    
         }
        }
        
        // Offered rows are refreshed only while the last list parse is newer than
        // deadlineAfter(-60), so a stale list stops producing requests.
        if(this.lastOrderUpdate > TimeUtil.deadlineAfter(-60)) {
            for (int i=0; i < this.orders2.size(); i++) {
             Order order2 = (Order)this.orders2.get(i);
             // Only rows with a positive latitude get requests. updatedAt was either copied from
             // the previous list or set by the last reply, which throttles each row.
             if(order2.posLeft > 0.0F) {
              long updatedAt = order2.updatedAt;
              System.currentTimeMillis();
              // The cap is checked only for rows that are due, so rows that are not due never end
              // the loop early.
              if(updatedAt < System.currentTimeMillis()) {
               // Only this second loop is capped. Once pendingRequests reaches pendingCount, the whole
               // method returns.
               if(this.pendingRequests >= this.pendingCount) {
                return; 
               }
               new RouteRequestTask(this.context, this.listener).execute(new String[]{"SolratoN1", new Integer(order2.title).toString(),  new Double(this.currentLongitude).toString(), new Double(this.currentLatitude).toString(), new Double(order2.posLeft).toString(), new Double(order2.posTop).toString(), this.driverName, new StringBuilder().append(this.retryCount).append("").toString()});
               this.pendingRequests = this.pendingRequests + 1;
              }
             } 
            }
        }
       }

    /**
     * Merges extra tariff documents from database.getTariffs into the lists that loadTariffs
     * filled. Pay types, control zones, rounding rules and equipment are added only when their id
     * is new. Tariffs are always inserted at the front of routes, so the merged copy wins in
     * findGroupByCode. A document that fails to parse is logged and skipped; the others still
     * merge.
     */
    public final void afterTariffsLoaded()
    {
        ArrayList<String> tariffsApply = database.getTariffs();
        
        Document         dom;
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        Tariff tFinal = null;
        InputSource tS = new InputSource();
        
        NodeList n1;
        Node nd2;

        // Times are parsed with a fixed date prefix. Only the hour and minute survive
        // minutesOfDay, so the date itself does not matter.
        DateFormat df1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
        String oText = "";
        Node Child;
        int u_id;
        
        int cntPayTypes = 0;
        
        // One XML document per stored entry. Each gets a fresh parser, and a parse failure leaves
        // dom null so only that entry is skipped.
        for (int i=0;i<tariffsApply.size();i++)
        {
            tS = new InputSource();
            tS.setCharacterStream(new StringReader(tariffsApply.get(i)));
            // Parse the document
            
            try {
                factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
                dom = builder.parse(tS);
            } catch (SAXException e) {
                dom = null;
                Log.e("iTaxi_TMess", "ReloadApplyTariff cnt:"+i+" - Ошибка SAXException "+e.getMessage());
            }
            catch (java.io.IOException e) {
                dom = null;
                Log.e("iTaxi_TMess", "ReloadApplyTariff cnt:"+i+" - Ошибка IOException "+e.getMessage());
            }
            catch (javax.xml.parsers.ParserConfigurationException e) {
                dom = null;
                Log.e("iTaxi_TMess", "ReloadApplyTariff cnt:"+i+" - Ошибка PARCEException "+e.getMessage());
            }
            
            if(dom != null) {
                
                dom.getDocumentElement().normalize();
                
                Node node1 = dom.getDocumentElement();
                
                Log.d("iTaxi_TMess", "ReloadApplyTariff cnt:"+i+" - parsing");
            
                n1 = node1.getChildNodes();
                
                for (int q=0;q<n1.getLength();q++) {
                    Node n2x = n1.item(q);
                    if (n2x.getNodeName().equals("#text")) {
                        continue;
                    }
                
                    // Each non-text child of TypePay becomes a TypePay, with the same attribute
                    // defaults as in loadTariffs.
                    if (n2x.getNodeName().equals("TypePay")) {
                        for (int vv=0;vv<n1.item(q).getChildNodes().getLength();vv++) {
                            TypePay tP = null;
                            if (!n1.item(q).getChildNodes().item(vv).getNodeName().equals("#text")) {
                                nd2 = n1.item(q).getChildNodes().item(vv);
                                tP = new TypePay();
                                tP.name = nd2.getAttributes().getNamedItem("Name").getNodeValue();
                                nd2.getAttributes().getNamedItem("ShortName").getNodeValue();
                                tP.id = Integer.parseInt(nd2.getAttributes().getNamedItem("ID").getNodeValue());
                                tP.code = Integer.parseInt(nd2.getAttributes().getNamedItem("ShowCalc").getNodeValue());
                                try {
                                    tP.rate = Double.parseDouble(nd2.getAttributes().getNamedItem("MaxMoneyPay").getNodeValue());
                                } catch (Exception e) {
                                    tP.rate = 100000d;
                                }
                                
                                try {
                                    tP.order = Integer.parseInt(nd2.getAttributes().getNamedItem("is_UseCardReader").getNodeValue());
                                } catch (Exception e) {
                                    tP.order = 0;
                                }
                                
                                //Параметры Дополнительных типов Оплат
                                try {
                                    tP.enabled    = Integer.parseInt(nd2.getAttributes().getNamedItem("is_base").getNodeValue());
                                    tP.payId1     = Integer.parseInt(nd2.getAttributes().getNamedItem("Pay_ID1").getNodeValue());
                                    tP.payId2     = Integer.parseInt(nd2.getAttributes().getNamedItem("Pay_ID2").getNodeValue());
                                    tP.valueTypePayId1 = Integer.parseInt(nd2.getAttributes().getNamedItem("ValueTypePay_ID1").getNodeValue());
                                    tP.valuePayId1     = Double.parseDouble(nd2.getAttributes().getNamedItem("ValuePay_ID1").getNodeValue());
                                } catch (Exception ignored) {
                                
                                }
                                
                                try {
                                    Integer.parseInt(nd2.getAttributes().getNamedItem("is_BCO").getNodeValue());
                                } catch (Exception ignored) {
                                
                                }
                                
                                
                                
                                // A pay type whose id is already known is dropped, so the first
                                // definition wins.
                                TypePay tP2 = findLabel(tP.id);
                                
                                if (tP2==null) {
                                    typePays.add(tP);
                                }
                                
                                // This keeps the index of the last child processed, which is the
                                // number the log line prints, not a count of pay types.
                                cntPayTypes = vv;
                            }
                            
                        }
                        
                        
                        
                        
                        
                        Log.d("iTaxi_TMess", "ApplyTariff - TypePay Loaded: " + cntPayTypes);
                        
                        
                        
                        
                        
                    }
                
                
                    // Each non-text child of Tariffs becomes a full Tariff. Name, ID,
                    // TimeStartIsDial, TimeStartIsDialShort and IsBoard are required, so a missing
                    // one throws out of this method.
                    if (n2x.getNodeName().equals("Tariffs")) {
                    
                        for (int vvt=0;vvt<n1.item(q).getChildNodes().getLength();vvt++) {
        
                        
                            Child = null;
                            if (!n1.item(q).getChildNodes().item(vvt).getNodeName().equals("#text")) {
                                Child = n1.item(q).getChildNodes().item(vvt);
            
                                
                                // Every list is created here because the Tariff constructor leaves
                                // most of them null.
                                tFinal = new Tariff();
                                tFinal.addons = new ArrayList();
                                tFinal.checkpoints = new ArrayList();
                                tFinal.segments = new ArrayList();
                                tFinal.blocks = new ArrayList();
                                tFinal.alerts = new ArrayList();
                                tFinal.extras = new ArrayList();
            
                                tFinal.name = Child.getAttributes().getNamedItem("Name").getNodeValue();
                                tFinal.code = Child.getAttributes().getNamedItem("ID").getNodeValue();
                            
                                Log.d("iTaxi_TMess", "TARIFF_Name:"+tFinal.name+" ID: "+tFinal.code);
                            
                            
                                // oText remembers the last tariff code seen, only for the log line
                                // at the end.
                                oText = tFinal.code;
                            
                                tFinal.flags2 = Integer.parseInt(Child.getAttributes().getNamedItem("TimeStartIsDial").getNodeValue());
                                tFinal.flags = Integer.parseInt(Child.getAttributes().getNamedItem("TimeStartIsDialShort").getNodeValue());
                                tFinal.state = Integer.parseInt(Child.getAttributes().getNamedItem("IsBoard").getNodeValue());
                                try {
                                    tFinal.marginRoundId = Integer.parseInt(Child.getAttributes().getNamedItem("MarginRound_ID").getNodeValue());
                                } catch (Exception e) {
                                    tFinal.marginRoundId = 0;
                                }
                            
                                try {
                                    tFinal.note = Child.getAttributes().getNamedItem("CO").getNodeValue();
                                } catch (Exception ignored) {
                                
                                }
                            
                                
                                for (int vv=0;vv<Child.getChildNodes().getLength();vv++) {
                                
                                        // Each child of a tariff is dispatched on its Name
                                        // attribute. A child without Name throws, and the ZoneCost
                                        // branch alone is wrapped against errors.
                                        if (Child.getChildNodes().item(vv).getNodeName().equals("#text")) continue;
                                    
                                        if (Child.getChildNodes().item(vv).getAttributes().getNamedItem("Name").getNodeValue().equals("FixMoney")) {
                                            FixMoney fixM = new FixMoney();
                                        
                                            double timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("Money").getNodeValue());
                                            fixM.money = timeStartSec;
                                        
                                            try {
                                                // The prefix lets "dd.MM.yyyy HH:mm:ss" parse a bare
                                                // time. For example, StartTime 07:30:00 becomes 450
                                                // through minutesOfDay. An unparsable time leaves
                                                // startMillis at 0, which gives the local hour of
                                                // the epoch, for example 180 at UTC+3.
                                                Date tempDate2 = df1.parse("01.01.2011 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("StartTime").getNodeValue());
                                                fixM.startMillis = tempDate2.getTime();
                                            } catch (ParseException ignored) {}
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2011 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("EndTime").getNodeValue());
                                                fixM.endMillis = tempDate2.getTime();
                                            
                                            } catch (ParseException ignored) {}
                                        
                                            fixM.startSec = minutesOfDay(fixM.startMillis);
                                            fixM.endSec   = minutesOfDay(fixM.endMillis);
                                        
                                            // ID is parsed only to check it; a non-numeric value
                                            // throws.
                                            Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ID").getNodeValue());
                                            fixM.kind = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("FlagActive").getNodeValue());
                                            fixM.caption = Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                        
                                            try {
                                                fixM.typePayId = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("TypePay_ID").getNodeValue());
                                            } catch (Exception e) {
                                                fixM.typePayId = 0;
                                            }
                                        
                                            tFinal.addons.add(fixM);
                                        }
                                        
                                        
                                        // TimeMoney needs MinuteCost, StartMinute, FlagActive,
                                        // MinuteLen, ZoneIn_ID, ZoneNotIn_ID, ID, UseNotGPS,
                                        // MarginRound_ID and MarginCaption. Only
                                        // MarginRoundMoney_ID is optional, with 0 meaning no money
                                        // rounding.
                                        if (Child.getChildNodes().item(vv).getAttributes().getNamedItem("Name").getNodeValue().equals("TimeMoney")) {
                                            TimeMoney timeM = new TimeMoney();
                                        
                                            double timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MinuteCost").getNodeValue());
                                        
                                        
                                            timeM.minuteCost = timeStartSec;
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("StartMinute").getNodeValue());
                                        
                                            timeM.startMinute = timeStartSec;
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("StartTime").getNodeValue());
                                                timeM.startMillis = tempDate2.getTime();
                                            } catch (ParseException ignored) {}
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("EndTime").getNodeValue());
                                                timeM.endMillis = tempDate2.getTime();
                                            } catch (ParseException ignored) {}
                                        
                                        
                                            timeM.startSec = minutesOfDay(timeM.startMillis);
                                            timeM.endSec   = minutesOfDay(timeM.endMillis);
                                        
                                            timeM.flagActive = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("FlagActive").getNodeValue());
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MinuteLen").getNodeValue());
                                            timeM.minuteLen= timeStartSec;
                                        
                                            timeM.zoneIn = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ZoneIn_ID").getNodeValue());
                                            timeM.zoneNotIn = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ZoneNotIn_ID").getNodeValue());
                                            timeM.id = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ID").getNodeValue());
                                        
                                            timeM.useNotGps = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("UseNotGPS").getNodeValue());
                                        
                                            timeM.marginRoundId = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginRound_ID").getNodeValue());
                                        
                                            timeM.name = Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                        
                                        
                                        
                                            try {
                                                timeM.marginRoundMoneyId = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginRoundMoney_ID").getNodeValue());
                                            } catch (Exception e) {
                                                timeM.marginRoundMoneyId = 0;
                                            }
                                            tFinal.checkpoints.add(timeM);
                                        }
                                    
                                        
                                        // DistMoney keeps Money as the per-km price in distance,
                                        // RunStart as free kilometres, RunLen as the cap and
                                        // MinuteStart as required minutes; type holds ID.
                                        if (Child.getChildNodes().item(vv).getAttributes().getNamedItem("Name").getNodeValue().equals("DistMoney")) {
                                            DistMoney distM = new DistMoney();
                                        
                                            double timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("Money").getNodeValue());
                                        
                                            distM.distance = timeStartSec;
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("StartTime").getNodeValue());
                                                distM.startMillis = tempDate2.getTime();
                                            } catch (ParseException ignored) {}
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("EndTime").getNodeValue());
                                                distM.endMillis = tempDate2.getTime();
                                            } catch (ParseException ignored) {}
                                        
                                        
                                            distM.startSec = minutesOfDay(distM.startMillis);
                                            distM.endSec = minutesOfDay(distM.endMillis);
                                        
                                            distM.flagActive = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("FlagActive").getNodeValue());
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MinuteStart").getNodeValue());
                                            distM.minuteStart = timeStartSec;
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("RunLen").getNodeValue());
                                            distM.runLen= timeStartSec;
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("RunStart").getNodeValue());
                                        
                                            distM.runStart = timeStartSec;
                                        
                                        
                                            distM.zoneIn = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ZoneIn_ID").getNodeValue());
                                            distM.zoneNotIn = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ZoneNotIn_ID").getNodeValue());
                                            distM.type = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ID").getNodeValue());
                                            distM.paramStartOnlyZone = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ParamStartOnlyZone").getNodeValue());
                                        
                                        
                                            distM.marginRoundId = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginRound_ID").getNodeValue());
                                        
                                            distM.name = Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                        
                                        
                                        
                                            try {
                                                distM.marginRoundMoneyId = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginRoundMoney_ID").getNodeValue());
                                            } catch (Exception e) {
                                                distM.marginRoundMoneyId = 0;
                                            }
                                        
                                        
                                            tFinal.segments.add(distM);
                                        }
                                    
                                        // An equipment block. The window minutes go to id and
                                        // endTime, and each non-text child becomes an equipment
                                        // item with a price from M.
                                        if (Child.getChildNodes().item(vv).getAttributes().getNamedItem("Name").getNodeValue().equals("OptEquip")) {
                                            OptEquip opE = new OptEquip();
                                            opE.items = new ArrayList();
                                        
                                            Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ID").getNodeValue());
                                            Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                        
                                            opE.sope = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("SOPE").getNodeValue());
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("StartTime").getNodeValue());
                                                opE.id = minutesOfDay(tempDate2.getTime());
                                            } catch (ParseException ignored) {}
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("EndTime").getNodeValue());
                                                opE.endTime = minutesOfDay(tempDate2.getTime());
                                            } catch (ParseException ignored) {}
                                        
                                        
                                        
                                            // DA defaults to a quantity of 1 and AE to status 0
                                            // when missing.
                                            for (int vh=0;vh<Child.getChildNodes().item(vv).getChildNodes().getLength();vh++) {
                                            
                                                if (Child.getChildNodes().item(vv).getChildNodes().item(vh).getNodeName().equals("#text")) continue;
                                            
                                                Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("ID").getNodeValue());
                                            
                                                TaxiOrder opP = new TaxiOrder();
                                                opP.orderId = Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("ID").getNodeValue());
                                            
                                                opP.latitude = Double.parseDouble(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("M").getNodeValue());
                                                opP.longitude = Double.parseDouble(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("P").getNodeValue());
                                            
                                            
                                                try {
                                                    opP.quantity = Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("DA").getNodeValue());
                                                } catch (Exception e) {
                                                    opP.quantity = 1;
                                                }
                                            
                                                try {
                                                    opP.status = Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("AE").getNodeValue());
                                                } catch (Exception e) {
                                                    opP.status = 0;
                                                }
                                                opE.items.add(opP);
                                            
                                            
                                            }
                                        
                                            tFinal.blocks.add(opE);
                                        }
                                    
                                        // TTP lists the pay types allowed for this tariff; each
                                        // TP_ID becomes an alerts entry that fillOptions offers.
                                        if (Child.getChildNodes().item(vv).getAttributes().getNamedItem("Name").getNodeValue().equals("TTP")) {
                                        
                                        
                                            
                                            for (int vh=0;vh<Child.getChildNodes().item(vv).getChildNodes().getLength();vh++) {
                                                if (Child.getChildNodes().item(vv).getChildNodes().item(vh).getNodeName().equals("#text")) continue;
                                                ItemData iD = new ItemData();
                                                iD.id = Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("TP_ID").getNodeValue());
                                            
                                                tFinal.alerts.add(iD);
                                            
                                            }
                                        
                                        
                                        }
                                    
                                        // A ZoneCost that throws while parsing is dropped without
                                        // stopping the tariff, so the tariff is still stored
                                        // without that zone.
                                        try {
                                            if (Child.getChildNodes().item(vv).getAttributes().getNamedItem("Name").getNodeValue().equals("ZoneCost")) {
                                                ZoneCost zC = new ZoneCost();
                                                zC.waypoints= new ArrayList();
                                            
                                                String zCaption = Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                                zC.caption = zCaption;
                                                zC.flagActive = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("FlagActive").getNodeValue());
                                                zC.kind = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("ID").getNodeValue());
                                            
                                                try {
                                                    Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("StartTime").getNodeValue());
                                                    zC.startMinute = minutesOfDay(tempDate2.getTime());
                                                } catch (ParseException ignored) {}
                                            
                                                try {
                                                    Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("EndTime").getNodeValue());
                                                    zC.endMinute = minutesOfDay(tempDate2.getTime());
                                                } catch (ParseException ignored) {}
                                            
                                            
                                            
                                            
                                            
                                            
                                                // Each child becomes a GeoPoint: Z_ID is the
                                                // polygon, P1 the fixed amount, P2 the free
                                                // kilometres, P3 the price per km, and
                                                // MarginRound_ID the optional rounding rule.
                                                for (int vh=0;vh<Child.getChildNodes().item(vv).getChildNodes().getLength();vh++) {
                                                    GeoPoint geoP = new GeoPoint();
                                                
                                                    Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("ID").getNodeValue());
                                                    geoP.order = Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("Z_ID").getNodeValue());
                                                    geoP.lat = Double.parseDouble(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("P1").getNodeValue());
                                                    geoP.longitude = Double.parseDouble(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("P2").getNodeValue());
                                                    geoP.distance = Double.parseDouble(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("P3").getNodeValue());
                                                
                                                
                                                    try {
                                                        int marginRoundId = Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("MarginRound_ID").getNodeValue());
                                                        geoP.marginRoundId = marginRoundId;
                                                    } catch (Exception e) {
                                                        geoP.marginRoundId = 0;
                                                    }
                                                
                                                
                                                    zC.waypoints.add(geoP);
                                                }
                                                tFinal.extras.add(zC);
                                            }
                                        }  catch (Exception ignore) {
                                        
                                        }
                                    
                                }
                                // Front insertion makes this tariff shadow any same-code tariff
                                // loaded earlier.
                                routes.add(0, tFinal);
                            }
        
                        }
                    }
                
                
                
                
                    if (n2x.getNodeName().equals("ControlZone")) {
                        for (int idx = 0; idx < n1.item(q).getChildNodes().getLength(); idx++) {
                            if (!n1.item(q).getChildNodes().item(idx).getNodeName().equals("#text")) {
                                nd2 = n1.item(q).getChildNodes().item(idx);
                                ControlZone cT = new ControlZone();
                                cT.id = Integer.parseInt(nd2.getAttributes().getNamedItem("ID").getNodeValue());
                                cT.name = nd2.getAttributes().getNamedItem("Name").getNodeValue();
                                //Добываем байты и преобразуем в числа с плавающей точкой
                                char[] buffer =SettingsStore.decodeBinData(nd2.getAttributes().getNamedItem("BinData").getNodeValue());
                                // The decoded BinData gives one vertex per 8 chars; trailing chars
                                // that do not fill a group are ignored.
                                cT.xs =  new double[buffer.length/8];
                                cT.ys =  new double[buffer.length/8];
                                long buffer22;
                                // For each vertex, chars 0 and 4 first set the coordinates and are
                                // then zeroed. Each 4-char half is reversed in place, and the
                                // helper value for each half, divided by 10000000, is added.
                                // loadTariffs repeats the same steps.
                                for (int b = 0; b<buffer.length/8;b++) {
                                
                                    //Как бы всякие сдвиги байт
                                    cT.xs[b] = buffer[b*8];
                                    cT.ys[b] = buffer[b*8+4];
                                    buffer[b*8] = 0;
                                    buffer[b*8+4] = 0;
                                
                                    buffer22 = (long)buffer[b*8 + 0];
                                    buffer[b*8+0] = buffer[b*8+3];
                                    buffer[b*8+3] = (char)buffer22;
                                
                                    buffer22 = buffer[b*8+1];
                                    buffer[b*8+1] = buffer[b*8+2];
                                    buffer[b*8+2] = (char)buffer22;
                                
                                    buffer22 = buffer[b*8+4];
                                    buffer[b*8+4] = buffer[b*8+7];
                                    buffer[b*8+7] = (char)buffer22;
                                
                                    buffer22 = buffer[b*8+5];
                                    buffer[b*8+5] = buffer[b*8+6];
                                    buffer[b*8+6] = (char)buffer22;
                                
                                    cT.xs[b] += ((double) soundPool.calculateCrc(buffer,b*8))/10000000.0d;
                                    cT.ys[b] += ((double)soundPool.calculateCrc(buffer,(b*8+4)))/10000000.0d;
                                
                                }
                            
                            
                                // A polygon whose id is already known is dropped, so the first
                                // definition wins.
                                ControlZone cT10 = findPolygon(cT.id);
                            
                                if (cT10==null) {
                                    controlZones.add(cT);
                                }
                            
                            }
                        }
            
                    }
                
                
                
                    // Rounding rules need ID, Name, TypeRound and Param; a rule whose id is
                    // already known is ignored.
                    if (n2x.getNodeName().equals("MarginRound")) {
                        for (int idx = 0; idx < n1.item(q).getChildNodes().getLength(); idx++) {
                            nd2 = n1.item(q).getChildNodes().item(idx);
                            if (!n1.item(q).getChildNodes().item(idx).getNodeName().equals("#text")) {
                            
                            
                            
                                MarginRound mR = new MarginRound();
                                mR.id = Integer.parseInt(nd2.getAttributes().getNamedItem("ID").getNodeValue());
                                nd2.getAttributes().getNamedItem("Name").getNodeValue();
                                mR.limit = Integer.parseInt(nd2.getAttributes().getNamedItem("TypeRound").getNodeValue());
                                mR.param = Double.parseDouble(nd2.getAttributes().getNamedItem("Param").getNodeValue());
                            
                                MarginRound mR1 = findMarginRound(mR.id);
                                if (mR1==null) {
                                
                                
                                
                                    marginRounds.add(mR);
                                }
                            
                            
                            
                            
                            }
                        }
                    }
                
                    if (n2x.getNodeName().equals("Opt_Equipment")) {
                        for (int idx = 0; idx < n1.item(q).getChildNodes().getLength(); idx++) {
                            nd2 = n1.item(q).getChildNodes().item(idx);
                            if (!n1.item(q).getChildNodes().item(idx).getNodeName().equals("#text")) {
                            
                            
                            
                                TaxiOrder oE = new TaxiOrder();
                                oE.orderId= Integer.parseInt(nd2.getAttributes().getNamedItem("ID").getNodeValue());
                                oE.orderName = nd2.getAttributes().getNamedItem("Name").getNodeValue();
                            
                                u_id = oE.orderId;
                            
                                TaxiOrder oE2 = null;
                                // Linear search for an equipment type with the same id. oE2 ends
                                // non-null only when one is found, and only then is the new one
                                // dropped.
                                for (int t=0;t<equipmentTypes.size();t++) {
                                    oE2 = (TaxiOrder)equipmentTypes.get(t);
                                    if (oE2.orderId == u_id) {
                                        break;
                                    } else {
                                        oE2 = null;
                                    }
                                }
                            
                            
                                if (oE2==null) {
                                    equipmentTypes.add(oE);
                                }
                            
                            
                            
                            }
                        }
                    }
                
                
                }
                
                
                // This line is logged once per parsed document, with the last tariff code seen in
                // it.
                Log.d("iTaxi_TMess", "ApplyTariff " + oText + " - need to delete");
            
            }
        
            }
        
    }

	/**
	 * Loads the stored shown messages (kind 1) and adds a binding through addOrder for each one
	 * whose title has no wrapper in activeWrappers yet, so a repeated call adds nothing twice.
	 */
	public final void addNewOrders() {
		int i = 0;
		ArrayList<OrderState2> localArrayList = new ArrayList<>();

		database.loadShowMessages(1, localArrayList);

		for (i = 0; i < localArrayList.size(); i++) {
			
			OrderState2 message = localArrayList.get(i);
			Boolean localBoolean = false;

			// Titles are compared only against existing wrappers, so two stored messages with the
			// same title in one load both get added.
			for (int j = 0; j < activeWrappers.size(); j++) {
				if (((MessageRef) this.activeWrappers.get(j)).message.title
						.equals(message.title)) {
					localBoolean = true;
					break;
				}
			}

			if (!localBoolean)
				addOrder(message);
		}

		localArrayList.clear();
	}

	/**
	 * Fills the list with a copy of every equipment type. It then applies the price blocks of the
	 * order's tariff that cover the order's creation minute, and marks the equipment already
	 * recorded in the order's history.
	 */
	public final void fillOrderRows(String orderId,
			ArrayList paramArrayList) {
		Object localObject1;
		Object localObject2;
		int i;
		int j = 0;

		int m;

		for (i = 0; i < equipmentTypes.size(); i++) {
			localObject1 = new TaxiOrder();
			localObject2 = (TaxiOrder) equipmentTypes
					.get(i);
			((TaxiOrder) localObject1).orderId = ((TaxiOrder) localObject2).orderId;
			((TaxiOrder) localObject1).hours = ((TaxiOrder) localObject2).hours;
			((TaxiOrder) localObject1).latitude = ((TaxiOrder) localObject2).latitude;
			((TaxiOrder) localObject1).quantity = ((TaxiOrder) localObject2).quantity;
			((TaxiOrder) localObject1).longitude = ((TaxiOrder) localObject2).longitude;
			((TaxiOrder) localObject1).status = ((TaxiOrder) localObject2).status;
			((TaxiOrder) localObject1).orderName = ((TaxiOrder) localObject2).orderName;
			paramArrayList.add(localObject1);
		}
		
		// orderId must belong to a loaded order; otherwise the next line throws on a null entry.
		localObject2 = findOrderById(orderId);

		Tariff tariff = findGroupByCode(((OrderState) localObject2).tariff.comment);
		// Without a known tariff the list keeps every equipment type with its catalogue values and
		// no history marks.
		if (tariff == null) {
			return;
		}

		// Blocks are chosen by the minute of day of the creation time, not the current time.
		int minutesOfDay = minutesOfDay(((OrderState) localObject2).tariff.createdTime);

		// counter drives findSegment. For blocks [08:00-20:00, 22:00-06:00] at 23:00 (minute
		// 1380), the first call skips block 0 and returns block 1 with counter 1. The increment
		// then makes the next call return null.
		this.counter = 0;
		while (true)  {

			OptEquip optEquip = findSegment(tariff, minutesOfDay);
			if (optEquip == null) {
				break;
			}

			for (i = 0; i < paramArrayList.size(); i++) {

				localObject1 = (TaxiOrder) paramArrayList.get(i);
				m = ((TaxiOrder) localObject1).orderId;

				TaxiOrder segmentItem = null;
				// Linear search for the row's equipment id inside the current block.
				for (j = 0; j < optEquip.items.size(); j++) {
					if (optEquip.items.get(j).orderId == m) {
						segmentItem = optEquip.items.get(j);
						break;
					}
				}

				// A listed row takes the block's price (latitude), status and P value (longitude).
				// A later block covering the same minute overwrites it again.
				if (segmentItem != null) {
					((TaxiOrder) localObject1).latitude = segmentItem.latitude;
					((TaxiOrder) localObject1).status = segmentItem.status;
					((TaxiOrder) localObject1).longitude = segmentItem.longitude;
				}

				// a blocking segment drops items it does not list
				else if (optEquip.sope == 1) {
					// The index steps back so the row that moved into slot i is checked too.
					paramArrayList.remove(i);
					i--;
				}
			}
			this.counter += 1;
		}

		for (i = 0; i < ((OrderState) localObject2).tariff.history.size(); i++) {
			localObject1 = (TaxiOrder) ((OrderState) localObject2).tariff.history.get(i);
			for (j = 0; j < paramArrayList.size(); j++) {
				TaxiOrder row = (TaxiOrder) paramArrayList.get(j);
				// A row found in the history takes its quantity and gets hours set to 1. Rows not
				// in the history keep their catalogue values.
				if (((TaxiOrder) localObject1).orderId == row.orderId) {
					row.quantity = ((TaxiOrder) localObject1).quantity;
					row.hours = 1;
				}
			}
		}
	}

	/**
	 * Applies a status code to an order. 1000 is ignored, 500 counts as 2, and 1 or any code of
	 * 100 and above removes the order. Other codes update the stored order. Returns false only
	 * when the order is not loaded; then nothing is sent.
	 */
	public final boolean setOrderStatus2(String orderId, int j) {
		int i = 0;
		
		if(j == 1000) return true;

		if (j == 500) j = 2;

		// For example, j=4 updates the order, while j=1 or j=150 removes it through removeOrder.
		if ((j != 1) && (j < 100)) {
			// The binding becomes distance 1, the accepted state, so updateTopVisible stops its
			// countdown and never removes it as expired.
			synchronized (bindings) {
				for (i = 0; i < this.bindings.size(); i++) {
					OrderRecord local2 = (OrderRecord) this.bindings.get(i);
					if (local2.address.equals(orderId)) {
						local2.distance = 1;
						this.bindings.set(i, local2);
						break;
					}
				}
			}

			boolean found = false;
			for (i = 0; i < this.orders.size(); i++) {
				OrderState order = this.orders.get(i);
				if (order.tariff.clientCode.equals(orderId)) {
					// Status 3 stamps lastUpdateTime, which getTrackState uses as the arrival time
					// for waiting. Status 4 stamps pickupTime and finishTime, the start of the
					// trip and of the idle and moving counters in advanceOrders.
					if (j == 3) {

						order.tariff.lastUpdateTime = System
								.currentTimeMillis();
					}

					if (j == 4) {

						// With autoOnTaxometr on, the trip start sets serviceClass to 1, except
						// that -1 is kept.
						if (settings2.autoOnTaxometr) {
							if (order.tariff.serviceClass != -1) {
								order.tariff.serviceClass = 1;
							}
						}

						order.tariff.pickupTime = System.currentTimeMillis();
						order.tariff.finishTime = System.currentTimeMillis();
					}

					order.stateId = j;
					order.tariff.statusCode = j;
					this.orders.set(i, order);
					// notifyChanged saves the order list and starts any due route requests.
					notifyChanged();

					found = true;
					break;
				}

			}

			if (!found) {
				return false;
			}
		} else {
			removeOrder(orderId);
		}

		((MainActivity) this.context).sendUpdateListOrdersMessage();

		return true;
	}

	/**
	 * Despite its name, this sets deadlineTime to deadlineAfter(paramInt) on the first order with
	 * the code. While that deadline is in the future, resolveResult answers 1001 for the order.
	 */
	public final void setPaymentType(String paramString, int paramInt) {
		int i = 0;
		for (i = 0; i < this.orders.size(); i++) {
			OrderState order = this.orders.get(i);
			if (order.tariff.clientCode.equals(paramString)) {
				order.tariff.deadlineTime = TimeUtil.deadlineAfter(paramInt);
				this.orders.set(i, order);
				return;
			}
		}
	}

	/**
	 * Bubble sort of orders by tariff.createdTime, oldest first. Only strictly later times are
	 * swapped, so orders with equal times keep their relative order. Any error is logged and
	 * leaves the list partly sorted.
	 */
	public final void sortOrders() {
		try {

			OrderState previous;
			OrderState next;
			if (this.orders.size() > 1) {
				for (int pass = 1; pass < this.orders.size(); pass++) {
				previous = this.orders.get(0);

				// one bubble pass by creation time per outer iteration
				for (int i = 1; i < this.orders.size(); i++) {
					next = this.orders.get(i);
					// After a swap, previous still holds the later order, so it keeps moving
					// toward the end within the same pass.
					if (previous.tariff.createdTime > next.tariff.createdTime) {

						orders.set(i - 1, next);
						orders.set(i, previous);
					} else {
						previous = next;
					}
				}
				}
			}
		} catch (Exception localException) {
			Log.e("iTaxi_TMess", "SortOrderList - Ошибка Exception " + localException.getMessage());
		}
	}

	/**
	 * Fills up to three display slots in dropoff for the order's hand-toggled items. Time items
	 * (status 0, rating 6 or 7) show elapsed minutes and seconds, and distance items (status 1,
	 * rating 4) show kilometres. Returns true when any item was found. A stored order.dropoff is
	 * copied as is and wins.
	 */
	public final boolean fillOrderDetails(String orderId, DropoffPoint dropoff) {
		int i = 0;
		int seconds;

		// All slots are cleared first, so a caller's object carries nothing over when the order
		// has no items or is unknown.
		dropoff.enabled1 = false;
		dropoff.enabled2 = false;
		dropoff.enabled3 = false;
		dropoff.title1 = "";
		dropoff.title2 = "";
		dropoff.title3 = "";
		dropoff.highlighted1 = false;
		dropoff.highlighted2 = false;
		dropoff.highlighted3 = false;

		Boolean localBoolean = false;

		// number of slots filled so far
		int j = 0;

		for (i = 0; i < this.orders.size(); i++) {
			
			OrderState order = orders.get(i);

			if (!order.tariff.clientCode.equals(orderId)) continue;
			
			// The subtitles are copied only on this path. When the slots are filled from items, a
			// slot that is not used keeps its old subtitle.
			if (order.dropoff != null) {

				dropoff.enabled1 = order.dropoff.enabled1;
				dropoff.enabled2 = order.dropoff.enabled2;
				dropoff.enabled3 = order.dropoff.enabled3;
				dropoff.title1 = order.dropoff.title1;
				dropoff.title2 = order.dropoff.title2;
				dropoff.title3 = order.dropoff.title3;
				dropoff.highlighted1 = order.dropoff.highlighted1;
				dropoff.highlighted2 = order.dropoff.highlighted2;
				dropoff.highlighted3 = order.dropoff.highlighted3;
				dropoff.subtitle1 = order.dropoff.subtitle1;
				dropoff.subtitle2 = order.dropoff.subtitle2;
				dropoff.subtitle3 = order.dropoff.subtitle3;

				return true;
			}

			for (int m = 0; m < order.tariff.pendingObjects.size(); m++) {
				
				TripInfo trip = (TripInfo) order.tariff.pendingObjects.get(m);

				// Items beyond the third still raise j and set the result, but have no slot to
				// show them.
				if (((trip.rating == 6) || (trip.rating == 7)) && (trip.status == 0)) {

					switch (j) {
					case 0:
						dropoff.enabled1 = true;
						dropoff.highlighted1 = (trip.zone == 0);
						dropoff.title1 = trip.orderNumber;
						// updateTime is in milliseconds. For example, 125000 gives 125 s, shown as
						// "2:05".
						seconds = (int)(trip.updateTime / 1000L);
						dropoff.subtitle1 = (seconds / 60 + ":");
						seconds -= seconds / 60 * 60;
						if (seconds > 9) {
							dropoff.subtitle1 = (dropoff.subtitle1 + seconds);
						} else {
							dropoff.subtitle1 = (dropoff.subtitle1 + "0" + seconds);
						}

						break;
					case 1:
						dropoff.enabled2 = true;
						dropoff.highlighted2  = (trip.zone == 0);
						// Slots two and three get a trailing newline in the title; slot one does
						// not.
						dropoff.title2 = (trip.orderNumber + "\n");
						seconds = (int)(trip.updateTime / 1000L);
						dropoff.subtitle2 = (seconds / 60 + ":");
						seconds -= seconds / 60 * 60;
						if (seconds > 9) {
							dropoff.subtitle2 = (dropoff.subtitle2 + seconds);
						} else {
							dropoff.subtitle2 = (dropoff.subtitle2 + "0" + seconds);
						}

						break;
					case 2:
						dropoff.enabled3 = true;
						dropoff.highlighted3 = (trip.zone == 0);
						dropoff.title3 = (trip.orderNumber + "\n");
						seconds = (int)(trip.updateTime / 1000L);

						dropoff.subtitle3 = (seconds / 60 + ":");
						seconds -= seconds / 60 * 60;
						if (seconds > 9) {
							dropoff.subtitle3 += seconds;
						} else {
							dropoff.subtitle3 = (dropoff.subtitle3 + "0" + seconds);
						}

					}

					j++;

					localBoolean = true;
				}

				if ((trip.rating == 4) && (trip.status == 1)) {

					switch (j) {
					case 0:
						dropoff.enabled1 = true;
						dropoff.highlighted1 = (trip.zone == 0);
						dropoff.title1 = trip.orderNumber;
						// The subtitle is the distance field divided by 60000, rounded up to three
						// places; for example, 123000 gives 2.05.
						dropoff.subtitle1 = (roundTo3(trip.distance / 60000.0) + " км");
						break;
					case 1:
						dropoff.enabled2 = true;
						dropoff.highlighted2 = (trip.zone == 0);
						dropoff.title2 = (trip.orderNumber + "\n");
						dropoff.subtitle2 = (roundTo3(trip.distance / 60000.0) + " км");
						break;
					case 2:
						dropoff.enabled3 = true;
						dropoff.highlighted3 = (trip.zone == 0);
						dropoff.title3 = (trip.orderNumber + "\n");
						dropoff.subtitle3 = (roundTo3(trip.distance / 60000.0) + " км");

					}

					j++;

					localBoolean = true;
				}
			}
		}

		return localBoolean;
	}

	/**
	 * Returns the code of the first order at status 3 that has a point entry with status 3 and
	 * count 1 lying at least that entry's heading in metres from the given position. Returns "0"
	 * when there is none.
	 */
	public final String findOrderNearPoint(double paramDouble1,
			double paramDouble2) {
		int i1 = 0;

		for (i1 = 0; i1 < orders.size(); i1++) {

			OrderState order = orders.get(i1);
			
			if (order.tariff.statusCode != 3) {
				continue;
			}

			for (int i = 0; i < order.tariff.extras.size(); i++) {

				LocationData location = order.tariff.extras.get(i);

				// heading is used as a radius in metres here, as in findControlPoint.
				if ((location.status != 3) || (location.count != 1)) {
					continue;
				}

				Log.d("iTaxi_TMess", "TestSetOnRunStatus Len:"
						+ getDistance(paramDouble1, paramDouble2, location.latitude, location.longitude));

				// The distance is worked out a second time after the log line; a point closer than
				// heading is skipped and the search goes on.
				if (getDistance(paramDouble1, paramDouble2,

						location.latitude, location.longitude) < location.heading) {
					continue;
				}

				return order.tariff.clientCode;
			}
		}

		return "0";
	}

	// Builds the receipt text (vehicleName) and the machine-readable log (vehiclePlate) for an order.
	public final TrackState getTrackState(String orderCode) {
		TrackState result = new TrackState();
		// The log string starts with a version tag. Fields are appended as KEY=value and each ends
		// with "|".
		result.vehiclePlate = "VER=004|";
		result.vehicleName = "";
		result.driverName = "";
		result.driverPhone = "";
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		System.currentTimeMillis();
		OrderState taxiOrder = null;
		for (int i = 0; i < orders.size(); i++) {
			OrderState candidate = orders.get(i);
			if (candidate.tariff.clientCode.equals(orderCode)) {
				taxiOrder = candidate;
				break;
			}
		}
		// An unknown order gives the empty texts with a total of 0.
		if (taxiOrder == null) {
			result.distance = 0.0;
			return result;
		}

		// A TrackState stored by applyOrderUpdate is returned as is, so nothing is recomputed for
		// that order.
		if (taxiOrder.pickup != null)
			return taxiOrder.pickup;

		String groupCode = taxiOrder.tariff.comment;
		// cancelCount 0 means the total is built from the tariff rules below. A non-zero value, or
		// a non-empty notes tariff, takes the branch that only appends the manager line.
		int currentTariffIndex = taxiOrder.tariff.cancelCount;
		// bonus is the starting amount, shown as the initial margin when above 0.001.
		double fullprice = taxiOrder.tariff.bonus;
		// isPrepaid and expireTime are set by event 9 in handleOrderEvent. Waiting then starts at
		// expireTime when that is not before the feed time.
		boolean isWaiting = taxiOrder.tariff.isPrepaid;
		long feedTime = taxiOrder.tariff.createdTime;
		long fromwhere = taxiOrder.tariff.lastUpdateTime;
		// feedType 1 marks a nearest-time order. Below, its free minutes come from the tariff's
		// flags and its feed time becomes the arrival time.
		int payMethod = taxiOrder.tariff.feedType;
		long pickupTimestamp;
		// Status 4 uses the stored trip start; any other status measures up to now.
		if (taxiOrder.tariff.statusCode == 4) {
			pickupTimestamp = taxiOrder.tariff.pickupTime;
		} else {
			pickupTimestamp = System.currentTimeMillis();
			System.currentTimeMillis();
		}
		long fromtoZone = taxiOrder.tariff.expireTime;
		// advanceOrders adds milliseconds to sequence (idle) and repeatCount (moving), so dividing
		// by 1000 gives seconds.
		int idleTime = taxiOrder.tariff.sequence / 1000;
		int moveTime = taxiOrder.tariff.repeatCount / 1000;
		// price collects the distance steps from advanceOrders, and dividing by 1000 gives
		// kilometres. For example, 18300 becomes 18.3 km.
		double currentDistance = taxiOrder.tariff.price;
		String extractedMoney = taxiOrder.tariff.messageHtml;
		double sumInterimPrice = currentDistance / 1000.0;

		result.fareAmount = sumInterimPrice;
		result.driverStatus = taxiOrder.tariff.comment;
		result.driverRating = taxiOrder.tariff.paymentType;
		result.routeNote = taxiOrder.tariff.clientPhone;
		result.longitude = taxiOrder.tariff.tariffRate;
		result.gpsType = taxiOrder.tariff.sequence;
		result.latitude = taxiOrder.tariff.price;

		result.vehiclePlate += "DIST=" + roundTo3(sumInterimPrice) + "|";
		result.vehiclePlate += "TSTOP=" + taxiOrder.tariff.sequence / 1000 + "|";
		result.vehiclePlate += "TMOVE=" + taxiOrder.tariff.repeatCount / 1000 + "|";

		// An unknown tariff code gets an empty Tariff, so every tariff lookup below finds nothing.
		Tariff ord = findGroupByCode(groupCode);
        if (null == ord) {
            ord = new Tariff();
            ord.addons = new ArrayList<FixMoney>();
            ord.checkpoints = new ArrayList<TimeMoney>();
            ord.segments = new ArrayList<DistMoney>();
            ord.blocks = new ArrayList<OptEquip>();
            ord.alerts = new ArrayList<ItemData>();
            ord.extras = new ArrayList<ZoneCost>();
        }

        result.lastLocation = ord.note;
        // notes holds a '/'-separated tariff string: car class, calculation type, then its parameters
        String[] splitString = taxiOrder.tariff.notes.split("/");

        if (taxiOrder.tariff.notes.equals("")) {
			result.driverName = ord.name;
		}
        else
		{
			result.driverName = taxiOrder.tariff.notes;
			// For example, notes "c/m/100/10/5/3/2" reads as comfort class, per-minute fare,
			// minimum 100, 10 minutes included, 5 per minute, 3 free waiting minutes and 2 per
			// paid waiting minute. An eighth part adds a per-km rate outside the city. Missing
			// parts throw.
			if (splitString[0].equals("c"))
            {
                result.vehicleName += "Класс машины: комфорт\r";
            }
            if (splitString[0].equals("b"))
            {
                result.vehicleName += "Класс машины: бизнес\r";
            }
            if (splitString[0].equals("u"))
            {
                result.vehicleName += "Класс машины: универсал\r";
            }
            if (splitString[0].equals("e"))
            {
                result.vehicleName += "Класс машины: эконом\r";
            }
            if (splitString[0].equals("v"))
            {
                result.vehicleName += "Класс машины: минивен\r";
            }
            if (splitString[0].equals("a"))
            {
                result.vehicleName += "Класс машины: микроавтобус\r";
            }
            // "k" bills by distance with the same slots in kilometres. Any other second part is
            // read as a fixed price from the third part.
            if (splitString[1].equals("m"))
            {
                result.vehicleName += "Поминутный расчет заказа\r";
                result.vehicleName += "Минималка : " + splitString[2] + " " + context.getResources().getString(R.string.currency) + "\r";
                result.vehicleName += "Включено : " + splitString[3] + " мин\r";
                result.vehicleName += "Стоимость минуты " + splitString[4] + " " + context.getResources().getString(R.string.currency) + "\r";
                result.vehicleName += splitString[5] + " мин бесплатного ожидания\r";
                result.vehicleName += splitString[6] + " р/мин платное ожидания\r";
                if (splitString.length == 8)
                    result.vehicleName += splitString[7] + " р/км за городом\r";
            }
            else if (splitString[1].equals("k")) {
                result.vehicleName += "Расчет заказа по пробегу\r";
                result.vehicleName += "Минималка : " + splitString[2] + " " + context.getResources().getString(R.string.currency) + "\r";
                result.vehicleName += "Включено : " + splitString[3] + " км.\r";
                result.vehicleName += "Стоимость километра " + splitString[4] + "\r";
                result.vehicleName += splitString[5] + " мин бесплатного ожидания\r";
                result.vehicleName += splitString[6] + " р/мин платное ожидания\r";
                if (splitString.length == 8)
                    result.vehicleName += splitString[7] + " р/км за городом\r";
			}
			else
            {
                result.vehicleName += "Фикс. стоимость:" + splitString[2] + " " + context.getResources().getString(R.string.currency) + "\r";
            }
		}

		// tempTime is the number of free waiting minutes, from flags for feedType 1 and from
		// flags2 otherwise.
		int tempTime;
		if (payMethod == 1) {
			tempTime = ord.flags;
			feedTime = fromwhere;
		} else {
			tempTime = ord.flags2;
		}

		// Without isPrepaid, waiting runs from the feed time to the trip start, but only when the
		// driver arrived before the feed time. For example, arrival 09:50, feed 10:00 and start
		// 10:12 give 12 minutes. Since a feedType 1 order uses its arrival time as its feed time,
		// it always gets 0 here.
		long waitingMillis;
		if (isWaiting) {
			waitingMillis = (fromtoZone >= feedTime) ? (pickupTimestamp - fromtoZone) : (pickupTimestamp - feedTime);
		} else if (fromwhere >= feedTime || pickupTimestamp < feedTime) {
			waitingMillis = 0L;
		} else {
			waitingMillis = pickupTimestamp - feedTime;
		}
		// The waiting minutes are cut to whole minutes and clamped at 0. The free minutes are then
		// subtracted, so 12 with 5 free gives a billable 7.
		int waitMinutes = (int) (waitingMillis / 60000L);
		if (waitMinutes < 0)
			waitMinutes = 0;
		int waitingtime = (waitMinutes <= tempTime) ? 0 : waitMinutes - tempTime;

		// Despite the field name, driverPhone receives the name of the order's pay type.
		result.driverPhone = getOrderLabel(orderCode);

		minutesOfDay(pickupTimestamp);
		// timeOfPickup is the feed minute of the day, used to choose every time window below.
		int timeOfPickup = minutesOfDay(feedTime);

		result.vehicleName += context.getResources().getString(R.string.AccordingToTariff) + " \"" + result.driverName + "\"\r";

		if (payMethod == 0)
			result.vehicleName += (context.getResources().getString(R.string.feed) + " : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(feedTime) + "\r");
		else
			result.vehicleName += (context.getResources().getString(R.string.feed) + " : '" + context.getResources().getString(R.string.nearest) + "'\r");

		result.vehicleName += (context.getResources().getString(R.string.At_Address) + "    : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(fromwhere) + "\r");

		if (fromtoZone > 0)
			result.vehicleName += (context.getResources().getString(R.string.CallBack) + "      : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(fromtoZone) + "\r");

		result.vehicleName += (context.getResources().getString(R.string.StartNTheme) + "      : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(pickupTimestamp) + "\r");

		result.vehicleName += (context.getResources().getString(R.string.EndNTheme) + " : " + new SimpleDateFormat("dd.MM.yy HH:mm", Locale.ENGLISH).format(new Date()) + "\r");
		result.vehicleName += (context.getResources().getString(R.string.Waiting_for_the_client) + "   : " + waitingtime + " " + context.getResources().getString(R.string.minute) + "\r");

		System.currentTimeMillis();
        // workTime is the whole minutes since the trip start, clamped at 0. Items below add to it.
        int workTime = (int) ((System.currentTimeMillis() - pickupTimestamp) / 1000 / 60);
        if (workTime < 0)
           workTime = 0;

		// Type 4 time rules add waiting minutes to the work time. For example, startMinute 2,
		// minuteLen 5 and 10 billable waiting minutes add min(8, 5) = 5.
		counter = 0;
		for (TimeMoney p = findCheckpointOfType4(ord, timeOfPickup); p != null; p = findCheckpointOfType4(ord, timeOfPickup)) {
			if (p.startMinute < waitingtime) {
				double period = (waitingtime - p.startMinute) > p.minuteLen ? p.minuteLen : (waitingtime - p.startMinute);
				result.vehiclePlate += "MDTI=" + p.id + "=" + period + "|";
				workTime += period;
				result.vehicleName += "+" + period + " " + context.getResources().getString(R.string.min_of_the_time_out) + "\r";
			}
			counter++;
		}

        String freeOrderStr = "";
        // Per-order time items of rating 4 that have counted time add their minutes past
        // fromLongitude, capped at toLatitude, to the work time. The minutes are rounded by the
        // item's rule first.
        for (int i = 0; i < taxiOrder.tariff.pendingObjects.size(); i++)
        {
            TripInfo trip = (TripInfo) taxiOrder.tariff.pendingObjects.get(i);
            if (trip.status == 0 && trip.rating == 4 && trip.updateTime > 0L)
            {
                double freePickFrom = (int) roundToRule((int) (trip.updateTime / 60000L), trip.flags);
				if (trip.fromLongitude >= freePickFrom)
                    continue;
                double freeMinutes = freePickFrom - trip.fromLongitude;
				if (trip.paymentKind != 0) {
					freeOrderStr += " в '" + getPolygonName(trip.paymentKind) + "' ";
				}
				if (trip.bonus != 0) {
					freeOrderStr += " не в '" + getPolygonName(trip.bonus) + "' ";
				}
				freeOrderStr += "\r";

				if (freeMinutes > trip.toLatitude)
					freeMinutes = trip.toLatitude;
                result.vehiclePlate += "MDTI=" + trip.carClass + "=" + freeMinutes + "|";

                double totalTime = workTime + freeMinutes;
                freeOrderStr += "Время заказа :" + workTime + " + " + freeMinutes + " время ожидания =" + totalTime + " мин." + "\r";
                workTime = (int) totalTime;
                result.vehicleName += freeOrderStr;
            }
        }

        result.vehicleName += (context.getResources().getString(R.string.duration) + "   : " + workTime + " " + context.getResources().getString(R.string.minute) + "\r");

        double currentOrderMargin;
  	    // The initial margin is kept separately for DSC type 3 lines, which print it as their
  	    // base.
  	    if (fullprice > 0.001)
		{
  	    	result.vehicleName += (context.getResources().getString(R.string.Initial_margin) + " : " + roundToCents(fullprice) + " " + context.getResources().getString(R.string.currency) + "\r");
  	    	currentOrderMargin = fullprice;
		}
  	    else
  	    {
  	    	currentOrderMargin = 0.0;
  	    }

  	    // A notes tariff replaces the accumulated price. For "m/100/10/5/3/2" with 5 waiting
  	    // minutes and 25 work minutes the price is 100 + (5-3)*2 + (25-10)*5 = 179. Parts after
  	    // the third must be whole numbers.
  	    if (!taxiOrder.tariff.notes.equals(""))
		{
        	if (splitString[1].equals("m"))
        	{
        		double paidprice = Float.parseFloat(splitString[2]);
        		if (waitingtime >= Integer.parseInt(splitString[5]))
        		{
        			paidprice += ((waitingtime - Integer.parseInt(splitString[5])) * Integer.parseInt(splitString[6]));
        			result.vehicleName += "Платное ожидание : " + (waitingtime - Integer.parseInt(splitString[5])) + " мин\r";
        		}
        		if (workTime >= Integer.parseInt(splitString[3]))
        		{
        			paidprice += ((workTime - Integer.parseInt(splitString[3])) * Integer.parseInt(splitString[4]));
        			result.vehicleName += "Платное время : " + (workTime - Integer.parseInt(splitString[3])) + " мин\r";
        		}
        		fullprice = paidprice;
        	}
        	else if (splitString[1].equals("k")) {
        		// The distance variant charges kilometres beyond the included amount. For
        		// "k/100/5/20/3/2" with 12.5 km and no paid waiting it gives 100 + 7.5*20 = 250.
        		double paidprice = Float.parseFloat(splitString[2]);
        		if (waitingtime >= Integer.parseInt(splitString[5]))
        		{
        			paidprice += ((waitingtime - Integer.parseInt(splitString[5])) * Integer.parseInt(splitString[6]));
        			result.vehicleName += "Платное ожидание : " + (waitingtime - Integer.parseInt(splitString[5])) + " мин\r";
        		}
        		if (sumInterimPrice >= Integer.parseInt(splitString[3]))
        		{
        			paidprice += ((sumInterimPrice - Integer.parseInt(splitString[3])) * Integer.parseInt(splitString[4]));
        			result.vehicleName += "Платный пробег : " + (sumInterimPrice - Integer.parseInt(splitString[3])) + " км\r";
        		}
        		fullprice = paidprice;
        	}
        	else
        	{
        		fullprice = Float.parseFloat(splitString[2]);
        	}
        	// Setting the index to 1 skips the rule-based block below, which then appends the
        	// manager line.
        	currentTariffIndex = 1;
        }

  	    if (currentTariffIndex == 0) {
			counter = 0;
            // Fixed items of kind 0 whose window covers the feed minute add their money. The
            // counter reset and increment let each findRouteStep call resume after the previous
            // hit.
            for (FixMoney f = findRouteStep(ord, timeOfPickup); f != null; f = findRouteStep(ord, timeOfPickup)) {
	      	    if (f.kind == 0) {
	      	    	fullprice += f.money;
	      			result.vehicleName += (f.caption + " : " + f.money + " " + context.getResources().getString(R.string.currency) + ". [" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.startMillis) + "-" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.endMillis) + "]\r");
	      		}
	      		counter++;
	      	}

			counter = 0;
	      	minutesOfDay(pickupTimestamp);

			// Time rules without zones whose window covers the feed minute. Each flagActive value
			// bills a different time measure; unknown flags bill nothing.
			for (TimeMoney p = findFreeCheckpoint(ord, timeOfPickup); p != null; p = findFreeCheckpoint(ord, timeOfPickup)) {

					// For example, startMinute 5, minuteLen 30 and workTime 20 give 15 minutes.
					// The minutes are rounded by marginRoundId, truncated to a whole number, then
					// multiplied by minuteCost.
					if (p.flagActive == 0 && (p.startMinute < workTime))
					{
						double period = (workTime - p.startMinute) > p.minuteLen ? p.minuteLen : (workTime - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						// A rule with marginRoundMoneyId 0 adds the exact money; any other value
						// rounds the money with that rule before adding it.
						if (p.marginRoundMoneyId == 0)
						{
							fullprice += (timeLen * p.minuteCost);
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " [" + roundToCents(p.minuteCost) + "" + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
						else
						{
							fullprice += (roundToRule((timeLen * p.minuteCost), p.marginRoundMoneyId));
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + ". -> " + roundToCents((roundToRule((timeLen * p.minuteCost), p.marginRoundMoneyId))) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + "" + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

					// Flag 1 bills moving time. moveTime is in seconds, so integer division gives
					// whole minutes.
					if ((p.flagActive == 1) && (p.startMinute < (moveTime / 60))) {
						double period = ((moveTime / 60) - p.startMinute) > p.minuteLen ? p.minuteLen : ((moveTime / 60) - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						if (p.marginRoundMoneyId == 0)
						{
							fullprice += p.minuteCost * timeLen;
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + ".[" + roundToCents(p.minuteCost) + "" + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
						else
						{
							fullprice += roundToRule(p.minuteCost * timeLen, p.marginRoundMoneyId);
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule(p.minuteCost * timeLen, p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

					// Flag 2 bills idle time in whole minutes, built the same way from idleTime.
					if ((p.flagActive == 2) && (p.startMinute < (idleTime / 60))) {
						double period = ((idleTime / 60) - p.startMinute) > p.minuteLen ? p.minuteLen : ((idleTime / 60) - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						if (p.marginRoundMoneyId == 0)
						{
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
							fullprice += p.minuteCost * timeLen;
						}
						else
						{
							fullprice += roundToRule(p.minuteCost * timeLen, p.marginRoundMoneyId);
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule(p.minuteCost * timeLen, p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

				   // Flags 3 and 8 both bill the billable waiting minutes; only the receipt text
				   // differs slightly.
				   if ((p.flagActive == 3) && (p.startMinute < waitingtime)) {
						double period = (waitingtime - p.startMinute) > p.minuteLen ? p.minuteLen : (waitingtime - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						if (p.marginRoundMoneyId == 0)
						{
							fullprice += p.minuteCost * timeLen;
							result.vehicleName += "'" + p.name + "'" + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
						else
						{
							fullprice += (roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId));
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

				   if ((p.flagActive == 8) && (p.startMinute < waitingtime)) {
						double period = (waitingtime - p.startMinute) > p.minuteLen ? p.minuteLen : (waitingtime - p.startMinute);
						double timeLen = (int) (roundToRule(period, p.marginRoundId));
						result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
						if (p.marginRoundMoneyId == 0)
						{
							fullprice += p.minuteCost * timeLen;
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
						else
						{
							fullprice += (roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId));
							result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
						}
					}

				   // Flag 10 measures the wait from the creation time, or from the arrival when
				   // that came later, to the trip start, which is now unless status is 4. This
				   // applies only for statuses 3, 9, 4 and 1. For example, created 10:00, arrived
				   // 10:05 and now 10:20 give 15 minutes.
				   if (p.flagActive == 10) {
						int waitingPlat;
					    long pickup = taxiOrder.tariff.pickupTime;
					    int statusCode = taxiOrder.tariff.statusCode;
   					    if (statusCode == 3 || statusCode == 9 || statusCode == 4 || statusCode == 1)
   					    {
   					        if (statusCode != 4) {
   					            System.currentTimeMillis();
   					            pickup = System.currentTimeMillis();
   					        }
   					        long createdTime = taxiOrder.tariff.createdTime;
   					        if (createdTime < pickup)
   					        {
   					            long lastUpdateTime = taxiOrder.tariff.lastUpdateTime;
   					            waitingPlat = (int) ((createdTime < lastUpdateTime ? pickup - lastUpdateTime : pickup - createdTime) / 60000L);
   					        }
   					        else
   					        {
   					            waitingPlat = 0;
   					        }
   					    }
   					    else
   					    {
   					        waitingPlat = 0;
   					    }

						if (p.startMinute < waitingPlat) {
							double period = (waitingPlat - p.startMinute) > p.minuteLen ? p.minuteLen : (waitingPlat - p.startMinute);
							double timeLen = (int) (roundToRule(period, p.marginRoundId));
							result.vehiclePlate += "MDTI=" + p.id + "=" + timeLen + "|";
							if (p.marginRoundMoneyId == 0)
							{
								fullprice += (timeLen * p.minuteCost);
								result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
							}
							else
							{
								fullprice += (roundToRule((timeLen * p.minuteCost), p.marginRoundMoneyId));
								result.vehicleName += "'" + p.name + "': " + roundToCents(p.minuteCost * timeLen) + " " + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule((p.minuteCost * timeLen), p.marginRoundMoneyId)) + " " + context.getResources().getString(R.string.currency) + "[" + roundToCents(p.minuteCost) + context.getResources().getString(R.string.currency) + "*" + timeLen + "мин.]\r";
							}
						}
					}

					counter++;
			}

			counter = 0;
		   	minutesOfDay(pickupTimestamp);

			for (DistMoney p = findRouteSegment(ord, timeOfPickup); p != null; p = findRouteSegment(ord, timeOfPickup)) {

			 // The test reduces to: runStart is 0 or at most the kilometres, and minuteStart is 0
			 // or at most the work minutes. For example, runStart 3 with 2 km skips the segment.
			 if (p.flagActive == 0 && (
                     ((p.runStart == 0) && (p.minuteStart == 0)) ||
                     ((p.runStart <= sumInterimPrice) && (p.minuteStart == 0)) ||
                    (((p.runStart == 0) && (p.minuteStart <= workTime)) || ((p.runStart <= sumInterimPrice) && (p.minuteStart <= workTime)))
                   ))
			 {
				// The billable km inside the segment is capped at runLen. With runStart 5, runLen
				// 10 and roundTo3 giving 18.3, this is min(13.3, 10) = 10 km.
				double distField = ((roundTo3(sumInterimPrice) - p.runStart) > p.runLen) ? p.runLen : (roundTo3(sumInterimPrice) - p.runStart);

					// The kilometres are rounded with paramStartOnlyZone as the rule id. The money
					// is then rounded with marginRoundId, unlike time rules, where marginRoundId
					// rounds minutes.
					double dist = roundToRule(distField, p.paramStartOnlyZone);

					result.vehiclePlate += "MDTI=" + p.type + "=" + dist + "|";
					if (p.marginRoundId == 0)
					{
						fullprice += dist * p.distance;
						result.vehicleName += "Пробег: " + roundToCents(p.distance * dist) + context.getResources().getString(R.string.currency) + " [" + roundToCents(p.distance) + context.getResources().getString(R.string.currency) + "*" + dist + "км.][" + roundToCents(p.runStart) + "к," + p.minuteStart + "м," + roundToCents(p.runLen) + "к" + "]\r";
					}
					else
					{
						fullprice += roundToRule((dist * p.distance), p.marginRoundId);
						result.vehicleName += "Пробег: " + roundToCents(p.distance * dist) + context.getResources().getString(R.string.currency) + " -> " + roundToCents(roundToRule((p.distance * dist), p.marginRoundId)) + context.getResources().getString(R.string.currency) + " [" + roundToCents(p.distance) + context.getResources().getString(R.string.currency) + "*" + dist + "км.][" + roundToCents(p.runStart) + "к," + p.minuteStart + "м," + roundToCents(p.runLen) + "к" + "]\r";
					}
              }

			  counter++;
			}

			// Per-order items from addOrderItems: status 0 time items (rating 4 was handled
			// above), status 1 distance items and status 2 zone markups. Of the markups only one
			// is billed, after the loop.
			TripInfo groupController = null;
            double controllerMarkup = 0;
            for (int j = 0; j < taxiOrder.tariff.pendingObjects.size(); j++) {
                TripInfo trip = (TripInfo) taxiOrder.tariff.pendingObjects.get(j);

                if (trip.status == 0) {
                    if (trip.rating == 4)
                        continue;
                    String timeStr = "По времени ";
                    // A time item is billed only once it has counted time. For example, updateTime
                    // 600000 ms is 10 minutes; with fromLongitude 3 that leaves 7, rounded by
                    // flags, capped at toLatitude and priced at fromLatitude.
                    if (trip.updateTime > 0L)
                    {
                        int zoneId = trip.paymentKind;
                        if (trip.paymentKind != 0) {
                            timeStr += " в '" + getPolygonName(trip.paymentKind) + "' ";
                        }
                        if (trip.bonus != 0) {
                            timeStr += " не в '" + getPolygonName(trip.bonus) + "' ";
                            // With a not-in zone set, the zone id written to the log is that one
                            // instead of the in-zone id.
                            zoneId = trip.bonus;
                        }
                        timeStr += "\r";
                        double workMinutes = (int) (trip.updateTime / 60000L);
                        if (trip.fromLongitude >= workMinutes)
                            continue;
                        double workTimeCost = (int) roundToRule(workMinutes - trip.fromLongitude, trip.flags);
                        if (workTimeCost > trip.toLatitude)
                            workTimeCost = trip.toLatitude;
                        result.vehiclePlate += "MDTI=" + trip.carClass + "=" + workTimeCost + "=" + zoneId + "|";
                        fullprice += workTimeCost * trip.fromLatitude;
                        result.vehicleName += timeStr + roundToCents(trip.fromLatitude * workTimeCost) + context.getResources().getString(R.string.currency) + " [" + roundToCents(trip.fromLatitude) + context.getResources().getString(R.string.currency) + " *" + workTimeCost + "м.]" + "\r";
                    }
                }
                if (trip.status == 1)
                {
                    String distStr = "По пробегу ";
                    if (trip.tip > 0.0)
                    {
                        int zoneId = trip.paymentKind;
                        if (trip.paymentKind != 0)
                        {
                            distStr += " в '" + getPolygonName(trip.paymentKind) + "' ";
                        }
                        if (trip.bonus != 0)
                        {
                            distStr += " не в '" + getPolygonName(trip.bonus) + "' ";
                            zoneId = trip.bonus;
                        }
                        distStr += "\r";
                        // priority copies the rule's paramStartOnlyZone. With 0 the item's own
                        // kilometres (tip / 1000) must pass fare. With 1 the trip's total
                        // kilometres must pass fare, and the item's own kilometres are billed.
                        if (trip.priority == 0)
                        {
                            double tripKm = trip.tip / 1000.0;
                            if (trip.fare < tripKm)
                            {
                                double fromLongitude = roundTo3(tripKm) - trip.fare;
                                if (fromLongitude > trip.distance)
                                    fromLongitude = trip.distance;
                                double Distance = roundToRule(fromLongitude, trip.flags);

                                result.vehiclePlate += "MDTI=" + trip.carClass + "=" + Distance + "=" + zoneId + "|";

                                fullprice += Distance * trip.fromLatitude;
                                result.vehicleName += distStr + roundToCents(trip.fromLatitude * Distance) + context.getResources().getString(R.string.currency) + " [" + roundToCents(trip.fromLatitude) + context.getResources().getString(R.string.currency) + " *" + Distance + "км.]" + "\r";
                            }
                        }
                        if (trip.priority == 1 && trip.fare < sumInterimPrice)
                        {
                            double fromLongitude = roundTo3(trip.tip / 1000.0) - trip.fare;
                            if (fromLongitude > trip.distance)
                                fromLongitude = trip.distance;
                            double Distance = roundToRule(fromLongitude, trip.flags);

                            result.vehiclePlate += "MDTI=" + trip.carClass + "=" + Distance + "=" + zoneId + "|";

                            fullprice += Distance * trip.fromLatitude;
                            result.vehicleName += distStr + roundToCents(trip.fromLatitude * Distance) + context.getResources().getString(R.string.currency) + " [" + roundToCents(trip.fromLatitude) + context.getResources().getString(R.string.currency) + "*" + Distance + "км.]" + "\r";
                        }
                    }
                }
                // The status 2 item with the largest fixed amount among those with counted
                // kilometres (tip at least a cent) becomes the billed zone markup.
                if ((trip.status == 2) && (roundToCents(trip.tip) > 0) && (trip.fromLatitude > controllerMarkup))
                {
                    controllerMarkup = trip.fromLatitude;
                    groupController = trip;
                }
            }

            // For example, fixed 50, 10 per km, 5 free km and 12.3 km give 7.3 km billed, so the
            // markup is 50 + 73 = 123.
            if (groupController != null)
            {
                String zoneStr = "Зонная наценка :" + groupController.orderNumber + " (" + getPolygonName(groupController.paymentKind) + ")\r";
                if (groupController.flags != 0)
                {
                    zoneStr += "округление пробега " + sumInterimPrice + "=>" + roundToRule(sumInterimPrice, groupController.flags) + "\r";
                    // This rounding changes sumInterimPrice itself, so the mileage printed at the
                    // end shows the rounded value too.
                    sumInterimPrice = roundToRule(sumInterimPrice, groupController.flags);
                }

                double noZoneMilage = roundToCents(sumInterimPrice - groupController.fare);
                if (noZoneMilage < 0.0)
                    noZoneMilage = 0.0;
                zoneStr += roundToCents(groupController.fromLatitude) + " " + context.getResources().getString(R.string.currency) + " [" + roundToCents(groupController.distance) + context.getResources().getString(R.string.currency) + "*" + noZoneMilage + "км.] = " + (groupController.distance * noZoneMilage + groupController.fromLatitude) + " " + context.getResources().getString(R.string.currency) + "\r";

                result.vehiclePlate += "MDTI=" + groupController.carClass + "=" + groupController.paymentKind + "=" + groupController.fromLatitude + "=" + groupController.distance + "=" + noZoneMilage + "|";
                fullprice += groupController.fromLatitude + (groupController.distance * noZoneMilage);
                result.vehicleName += zoneStr;
            }

            // MAFD logs the total before discounts, equipment and minimums.
            result.vehiclePlate += "MAFD=" + roundToCents(fullprice) + "|";

            // extraMargin freezes this total as the base for percentage discounts, so earlier
            // discounts do not change later percentages.
            double extraMargin = roundToCents(fullprice);

			// Discounts and surcharges come as <DSC Name="..." TD=.. Money=.. Val=.. > tags
			ArrayList<PlaceInfo2> additionalEffects = new ArrayList<PlaceInfo2>();

			PlaceInfo2 parameterItem;
            String nITemName;
			int forTimeNow;

			String adp = extractedMoney;

			// For example, the tag <DSC Name="Promo" TD=2 Money=0 Val=-10 > gives name Promo, type
			// 2, latitude 0 and longitude -10. Each value is read up to the next space, so Val
			// needs a space before ">", and a tag without one throws.
			int effectIndex = adp.indexOf("<DSC ", 0);

			while (effectIndex != -1)
			{
				parameterItem = new PlaceInfo2();

                nITemName = adp.substring(effectIndex, adp.indexOf(">", effectIndex));

				// The 6 skips past `Name="` so the name starts after the quote.
				forTimeNow = (nITemName.indexOf("Name=", 0) + 6);
				parameterItem.name = (nITemName.substring(forTimeNow, nITemName.indexOf("\"", forTimeNow)));

				forTimeNow = (nITemName.indexOf("TD=", 0) + 3);
				parameterItem.id = Integer.parseInt(nITemName.substring(forTimeNow, nITemName.indexOf(" ", forTimeNow)));

				forTimeNow = (nITemName.indexOf("Money=", 0) + 6);
				parameterItem.latitude = (roundToCents(Double.parseDouble(nITemName.substring(forTimeNow, nITemName.indexOf(" ", forTimeNow)))));

				forTimeNow = (nITemName.indexOf("Val=", 0) + 4);
				parameterItem.longitude = (roundToCents(Double.parseDouble(nITemName.substring(forTimeNow, nITemName.indexOf(" ", forTimeNow)))));
				additionalEffects.add(parameterItem);

				// The search resumes one character past the current tag, so each tag is read once.
				effectIndex++;
				effectIndex = adp.indexOf("<DSC ", effectIndex);
			}

			// TD 1 adds Val as a fixed amount, TD 2 adds Val percent of (extraMargin - Money), and
			// TD 3 adds Val as a fixed amount with the initial margin shown as its base. For
			// example, TD 2 with extraMargin 200, Money 0 and Val -10 adds -20.
			for (int k = 0; k < additionalEffects.size(); k++) {
			 	if (additionalEffects.get(k).id == 1)
                {
                    if (additionalEffects.get(k).longitude > 0)
                    {
                        result.vehicleName += additionalEffects.get(k).name + " фикс. " + roundToCents(fullprice) + " + " + roundToCents(additionalEffects.get(k).longitude);
                    }
                    else
                    {
                        result.vehicleName += additionalEffects.get(k).name + " фикс. " + roundToCents(fullprice) + " " + roundToCents(additionalEffects.get(k).longitude);
                    }
                    result.vehicleName += context.getResources().getString(R.string.currency) + "\r";

                    fullprice += roundToCents(additionalEffects.get(k).longitude);
                }

			    if (additionalEffects.get(k).id == 2)
                {
                    if (additionalEffects.get(k).longitude > 0)
                    {
                        result.vehicleName += additionalEffects.get(k).name + " " + roundToCents(extraMargin - additionalEffects.get(k).latitude) + " +" + roundToCents(additionalEffects.get(k).longitude) + "% [" + roundToCents((extraMargin - additionalEffects.get(k).latitude) / 100 * (additionalEffects.get(k).longitude)) + context.getResources().getString(R.string.currency) + "]\r";
                    }
                    else
                    {
                        result.vehicleName += additionalEffects.get(k).name + " " + roundToCents(extraMargin - additionalEffects.get(k).latitude) + " " + roundToCents(additionalEffects.get(k).longitude) + "% [" + roundToCents((extraMargin - additionalEffects.get(k).latitude) / 100 * (additionalEffects.get(k).longitude)) + context.getResources().getString(R.string.currency) + "]\r";
                    }
                    fullprice += roundToCents((extraMargin - additionalEffects.get(k).latitude) / 100 * (additionalEffects.get(k).longitude));
                }

			    if (additionalEffects.get(k).id == 3)
                {
                    if (additionalEffects.get(k).longitude > 0)
                    {
                        result.vehicleName += additionalEffects.get(k).name + " от суммы " + roundToCents(currentOrderMargin) + " + " + roundToCents(additionalEffects.get(k).longitude);
                    }
                    else
                    {
                        result.vehicleName += additionalEffects.get(k).name + " от суммы " + roundToCents(currentOrderMargin) + " " + roundToCents(additionalEffects.get(k).longitude);
                    }
                    result.vehicleName += context.getResources().getString(R.string.currency) + "\r";
                    fullprice += roundToCents(additionalEffects.get(k).longitude);
                }
			}

		   	// Equipment is chosen by the minute of day of the creation time, not the pickup time,
		   	// with the tariff group found above (empty lists when the group is unknown).
		   	int equipTime = minutesOfDay(taxiOrder.tariff.createdTime);
		   	Tariff equipTariff = ord;
			counter = 0;

			// Only the first block that covers the creation minute is used. Without one, no
			// equipment line is added and the history is not billed.
			OptEquip eqp = findSegment(equipTariff, equipTime);
			if (eqp != null) {
        		// Every history item is billed at its own recorded price. For a status 0 item
        		// listed in the block, only the printed name changes, taken from equipmentTypes
        		// when found.
        		for (int i = 0; i < taxiOrder.tariff.history.size(); i++) {
        			TaxiOrder order = (TaxiOrder) taxiOrder.tariff.history.get(i);
                    double price = order.latitude;
					if (order.status == 0) {
						TaxiOrder item = null;
					    for (int j = 0; j < eqp.items.size(); j++)
                        {
                            if (eqp.items.get(j).orderId == order.orderId)
                            {
                                item = eqp.items.get(j);
                                break;
                            }
                        }
					    if (item != null)
                        {
                            TaxiOrder equipmentType = null;
                            for (int j = 0; j < equipmentTypes.size(); j++)
                            {
                                TaxiOrder candidate = (TaxiOrder) equipmentTypes.get(j);
                                if (candidate.orderId == item.orderId)
                                {
                                    equipmentType = candidate;
                                    break;
                                }
                            }
                            TaxiOrder copy = new TaxiOrder();
                            copy.orderId = item.orderId;
                            copy.orderName = equipmentType != null ? equipmentType.orderName : order.orderName;
                            copy.latitude = price;
                            order = copy;
                        }
                    }
					// Each item adds its price rounded down to cents, and its id and price are
					// logged as EQID.
					result.vehicleName += "+" + order.orderName + " " + roundToCents(order.latitude) + context.getResources().getString(R.string.currency) + "\r";

					result.vehiclePlate += "EQID=" + order.orderId + "=" + order.latitude + "|";

					fullprice += roundToCents(order.latitude);
        		}
			}

			// MADM logs the total after discounts and equipment.
			result.vehiclePlate += "MADM=" + roundToCents(fullprice) + "|";
			counter = 0;
			// Kind 1 fixed items whose window covers the feed minute act as minimum totals. For
			// example, 80 against a minimum of 100 becomes 100; with several, the highest one
			// wins.
			for (FixMoney f = findRouteStep(ord, timeOfPickup); f != null; f = findRouteStep(ord, timeOfPickup)) {
      		  if ((f.kind == 1) && (fullprice < f.money)) {
		      		fullprice = roundToCents(f.money);
		      	    result.vehicleName += f.caption + " : " + roundToCents(f.money) + " " + context.getResources().getString(R.string.currency) + " [" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.startMillis) + "-" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.endMillis) + "]\r";
		      	}
		      	counter++;
		    }

		    // With a prior estimate on record, waitCost is a floor as well, and a lower total is
		    // raised to it.
		    if (taxiOrder.tariff.estimateList.size() > 0 && fullprice < taxiOrder.tariff.waitCost) {
		      	fullprice = roundToCents(taxiOrder.tariff.waitCost);
                result.vehicleName += "Мин. меньше предварительного расчета : " + roundToCents(taxiOrder.tariff.waitCost) + " " + context.getResources().getString(R.string.currency) + "\r";
            }
  	    }
  	    else
  	    {
  	    	result.vehicleName += context.getResources().getString(R.string.Calculation_of_the_amount_Manager) + "\r";
  	    }

        // The tariff's own rounding rule applies to the total in both branches, so manager and
        // notes totals are rounded too.
        if (ord.marginRoundId != 0)
        {
            double fullprice2 = roundToCents(fullprice);
            double fullprice3 = roundToRule(fullprice2, ord.marginRoundId);
            result.vehicleName += "Окр. суммы " + roundToCents(fullprice2) + context.getResources().getString(R.string.currency) + " -> " + roundToCents(fullprice3) + context.getResources().getString(R.string.currency) + "\r";
            fullprice = roundToCents(fullprice3);
        }

		int addonIndex = 0;
		counter = 0;
		// Kind 2 items for the order's pay type add a percentage regardless of time window. For
		// example, 200 with 5 gives 210, and each such item compounds on the previous result.
		while (addonIndex < ord.addons.size())
		{
			FixMoney f = ord.addons.get(addonIndex);
	      	if ((f.kind == 2) && (f.typePayId == taxiOrder.tariff.paymentType)) {
			    result.vehicleName += f.caption + " : " + roundToCents(fullprice) + "+" + roundToCents(f.money) + "% " + context.getResources().getString(R.string.currency) + " [" + new SimpleDateFormat("HH:mm").format(f.startMillis) + "-" + new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(f.endMillis) + "]\r";
			    fullprice += (fullprice / 100 * (f.money));
		    }
		    addonIndex++;
		}

		// TAXO logs the total before any account debit.
		result.vehiclePlate += "TAXO=" + roundToCents(fullprice) + "|";

		// A client account whose kind matches the pay type pays up to its balance minus its limit.
		// The ACNT entry logs the account label, the total and the total minus the balance.
		for (int j = 0; j < taxiOrder.tariff.completedObjects.size(); j++) {

			PlaceInfo dataItem = (PlaceInfo) taxiOrder.tariff.completedObjects.get(j);

			if (dataItem.kind == taxiOrder.tariff.paymentType)
			{
				result.vehicleName += "На счету клиента : " + roundToCents(dataItem.latitude) + " у.е. лимит: " + roundToCents(dataItem.longitude) + "\r";
				double subPrice_a = dataItem.latitude - dataItem.longitude;
				if (subPrice_a > fullprice)
					subPrice_a = fullprice;

				result.vehiclePlate += "ACNT=" + dataItem.label + "=" + fullprice + "=" + (fullprice - dataItem.latitude) + "|";
				result.vehicleName += "Списание суммы со счета : " + roundToCents(fullprice) + " [сумма заказа] - " + roundToCents(subPrice_a) + " [со счета]\r";
				// The price drops by the capped subPrice_a, the same amount shown in the text
				// line. For example, a price of 300 with a balance of 500 gives 0.
				fullprice = fullprice - subPrice_a;
			}
		}

		taxiOrder.tariff.notes.equals("");

		// The closing lines print idle time as H:M:S and the mileage rounded up to three places.
		result.vehicleName += context.getResources().getString(R.string.idle_full) + ": " + formatSeconds(idleTime) + "\r";
		result.vehicleName += context.getResources().getString(R.string.FactMileage) + ": " + roundTo3(sumInterimPrice) + " км.\r";
		result.vehicleName += context.getResources().getString(R.string.TypePayMoney) + getLabelText(taxiOrder.tariff.paymentType) + "\r";
		result.vehicleName += context.getResources().getString(R.string.total) + ": " + AppUtils.formatMoney(fullprice) + " " + context.getResources().getString(R.string.currency);
		// routeNote is a template from the order's clientPhone field; placeholders are replaced by
		// the pay type, tariff name, idle time and mileage.
		result.routeNote = result.routeNote.replace("@TypePay@", getLabelText(taxiOrder.tariff.paymentType));
		result.routeNote = result.routeNote.replace("@TariffName@", ord.name);
		result.routeNote = result.routeNote.replace("@TimeStop@", formatSeconds(idleTime));
		result.routeNote = result.routeNote.replace("@DistanceOrder@", "" + roundTo3(sumInterimPrice));

		// distance carries the final amount to pay.
		result.distance = fullprice;

		return result;
	}

// Resolves the new order state and its display texts for an action and its result.
public final boolean resolveResult(int action, int resultMsg, String clientCode) {
    // Every path sets currentOrderState. lastMessage and lastInfo are changed only where a status
    // entry or fallback text is chosen.
    this.lastCommandText = "";
    OrderState posistionById = this.findOrderById(clientCode);
    int iLocPos = -1;
    // The transition rule for this action from the rules XML, if any.
    for (int i = 0; i < this.pendingItems.size(); i++) {
        if (((MsgRef)this.pendingItems.get(i)).index == action) {
            iLocPos = i;
            break;
        }
    }
    // An order service matching both the action and the result wins over every other source and
    // also sets lastCommandText.
    if (posistionById != null) {
        for (int i2 = 0; i2 < posistionById.tariff.services.size(); i2++) {
            TreeNode pdata = posistionById.tariff.services.get(i2);
            if (pdata.type == action && pdata.level == resultMsg) {
                this.currentOrderState = pdata.index;
                this.lastCommandText = pdata.label;
                StatusItem css = this.getStatusItem(this.currentOrderState);
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                }
                return true;
            }
        }
    }
    // A rule maps result 1 to its first status and result 2 to its last. Any other result falls
    // through to the checks below.
    if (iLocPos != -1) {
        if (resultMsg == 1) {
            this.currentOrderState = ((MsgRef)this.pendingItems.get(iLocPos)).first;
            StatusItem css = this.getStatusItem(this.currentOrderState);
            if (css != null) {
                this.lastMessage = css.hint;
                this.lastInfo = css.text;
            }
            return true;
        } else if (resultMsg == 2) {
            this.currentOrderState = ((MsgRef)this.pendingItems.get(iLocPos)).last;
            StatusItem css = this.getStatusItem(this.currentOrderState);
            if (css != null) {
                this.lastMessage = css.hint;
                this.lastInfo = css.text;
            }
            return true;
        }
    }
    // iPOrderState stays -2 when no order has this code; case 4 below uses that to tell an unknown
    // order apart.
    int iPOrderState = -2;
    for (int i = 0; i < this.orders.size(); i++) {
        OrderState pord = this.orders.get(i);
        String ord_number = pord.tariff.clientCode;
        if (ord_number.equals(clientCode)) {
            iPOrderState = pord.tariff.ratingCode;
            break;
        }
    }
    // only the first order with this code is checked against its deadline
    boolean bCancelByCLN = false;
    // A deadline set by setPaymentType that has not passed yet turns every action into 1001 with
    // empty texts.
    for (int i = 0; i < this.orders.size(); i++) {
        OrderState pord = this.orders.get(i);
        String ord_number = pord.tariff.clientCode;
        if (ord_number.equals(clientCode)) {
            long otm = pord.tariff.deadlineTime;
            System.currentTimeMillis();
            if (otm >= System.currentTimeMillis()) {
                bCancelByCLN = true;
            }
            break;
        }
    }
    if (bCancelByCLN) {
        this.currentOrderState = 1001;
        this.lastMessage = "";
        this.lastInfo = "";
        return true;
    }
    // Built-in transitions. Action 2 goes to 3 on success and 102 on failure; action 3 to 4, or on
    // failure to 3000 or 102; action 4 to 1, or on failure to 500, or 1000 when the order is
    // unknown; 8 to 1000 or 100; 11 to 2 or 101; 1000 to 1001 either way. A result other than 1 or
    // 2 returns false.
    switch (action) {
        case 2:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(3);
                this.currentOrderState = 3;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    // getStatusItem returns a built-in or default entry when the code was not
                    // loaded, so its texts are what this branch shows.
                    this.lastMessage = "a7b";
                    this.lastInfo = this.context.getResources().getString(R.string.At_Address);
                }
                return true;
            } else if (resultMsg == 2) {
                StatusItem css = this.getStatusItem(102);
                this.currentOrderState = 102;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "";
                    this.lastInfo = "";
                }
                return true;
            }
            return false;
        case 3:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(4);
                this.currentOrderState = 4;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a7b";
                    this.lastInfo = this.context.getResources().getString(R.string.In_flight);
                }
                return true;
            } else if (resultMsg == 2) {
                // A failed action 3 goes to 3000 when any history item of the order has minutes 1,
                // the same mark getNoteText looks for.
                boolean accept = false;
                for (int i = 0; i < orders.size(); i++) {
                    OrderState pord = orders.get(i);
                    if (pord.tariff.clientCode.equals(clientCode)) {
                        for (int j = 0; j < pord.tariff.history.size(); j++) {
                            if (((TaxiOrder)pord.tariff.history.get(j)).minutes == 1) {
                                accept = true;
                                break;
                            }
                        }
                        if (accept) {
                            break;
                        }
                    }
                }
                if (accept) {
                    StatusItem css = this.getStatusItem(3000);
                    this.currentOrderState = 3000;
                    if (css != null) {
                        this.lastMessage = css.hint;
                        this.lastInfo = css.text;
                    } else {
                        this.lastMessage = "a31bm";
                        this.lastInfo = "Плакат";
                    }
                    return true;
                } else {
                    StatusItem css = this.getStatusItem(102);
                    this.currentOrderState = 102;
                    if (css != null) {
                        this.lastMessage = css.hint;
                        this.lastInfo = css.text;
                    } else {
                        this.lastMessage = "";
                        this.lastInfo = "";
                    }
                    return true;
                }
            }
            return false;
        case 4:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(1);
                this.currentOrderState = 1;
                if (iPOrderState == -2) {
                    if (css != null) {
                        this.lastMessage = css.hint;
                        this.lastInfo = css.text;
                    } else {
                        this.lastMessage = "a7b";
                        this.lastInfo = this.context.getResources().getString(R.string.Executed);
                    }
                    return true;
                }
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "endofwork";
                    this.lastInfo = this.context.getResources().getString(R.string.Executed);
                }
                return true;
            } else if (resultMsg == 2) {
                if (iPOrderState == -2) {
                    StatusItem css = this.getStatusItem(102);
                    // For an unknown order the state is 1000, while the texts come from the 102
                    // entry.
                    this.currentOrderState = 1000;
                    if (css != null) {
                        this.lastMessage = css.hint;
                        this.lastInfo = css.text;
                    } else {
                        this.lastMessage = "";
                        this.lastInfo = "";
                    }
                    return true;
                }
                StatusItem css = this.getStatusItem(500);
                this.currentOrderState = 500;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "onemore";
                    this.lastInfo = this.context.getResources().getString(R.string.more_flight);
                }
                return true;
            }
            return false;
        case 8:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(1000);
                this.currentOrderState = 1000;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a7b";
                    this.lastInfo = this.context.getResources().getString(R.string.Take);
                }
                return true;
            } else if (resultMsg == 2) {
                StatusItem css = this.getStatusItem(100);
                this.currentOrderState = 100;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a6b";
                    this.lastInfo = this.context.getResources().getString(R.string.Cancel);
                }
                return true;
            }
            return false;
        case 11:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(2);
                this.currentOrderState = 2;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a7b";
                    this.lastInfo = this.context.getResources().getString(R.string.Arrival);
                }
                return true;
            } else if (resultMsg == 2) {
                StatusItem css = this.getStatusItem(101);
                this.currentOrderState = 101;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "a6b";
                    this.lastInfo = this.context.getResources().getString(R.string.Cancel);
                }
                return true;
            }
            return false;
        case 1000:
            if (resultMsg == 1) {
                StatusItem css = this.getStatusItem(1001);
                this.currentOrderState = 1001;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "";
                    this.lastInfo = "";
                }
                return true;
            } else if (resultMsg == 2) {
                StatusItem css = this.getStatusItem(1001);
                this.currentOrderState = 1001;
                if (css != null) {
                    this.lastMessage = css.hint;
                    this.lastInfo = css.text;
                } else {
                    this.lastMessage = "";
                    this.lastInfo = "";
                }
                return true;
            }
            return false;
        default:
            return false;
    }
}

    // Reads the p= value of the <SHF ...> tag in the order's message; -1 if absent or unreadable.
    public final int getShfPosition(String externalId) {
        // For example, <SHF p="3"> gives 3. Quotes, spaces and "p=" are removed before parsing,
        // and a value that does not parse is logged and gives -1.
        try {
            for (int i = 0; i < this.orders.size(); i++) {
                if (this.orders.get(i).tariff.clientCode.equals(externalId)) {
                    String str = this.orders.get(i).tariff.messageHtml;
                    String s = "<SHF ";
                    int pos = str.indexOf(s);
                    if (pos != -1) {
                        pos += s.length();
                        int tmp = str.indexOf(">", pos);
                        str = str.substring(pos, tmp);
                        str = str.replace("\"", "");
                        str = str.replace(" ", "");
                        str = str.replace("p=", "");
                        return Integer.parseInt(str);
                    }
                    // Only the first order with the code is checked; an order without the tag
                    // gives -1.
                    break;
                }
            }
            return -1;
        } catch (Exception e) {
            Log.e("iTaxi_TMess", "Ошибка GetOrderTagVal: " + e.getMessage());
        }
        return -1;
    }

    // Adds the cost items of the order's tariff that apply to it.
    public final void addOrderItems(OrderData order) {
        // find tariff by order.comment
        for (int i = 0; i < this.routes.size(); i++) {
            // Only the first tariff whose code equals the order's comment is used; the break at
            // the end stops the search.
            Tariff tariff = (Tariff) this.routes.get(i);
            if (!tariff.code.equals(order.comment)) { continue; }

            // time-based costs
            for (int j = 0; j < tariff.checkpoints.size(); j++) {
                TimeMoney cost = tariff.checkpoints.get(j);
                // Time rules become per-order items when they have a zone or flag 6 or 7. A flag 9
                // rule with a not-in zone is skipped when the pickup point already lies inside
                // that zone.
                if (cost.zoneIn != 0 || cost.zoneNotIn != 0 || cost.flagActive == 6 || cost.flagActive == 7) {
                    if (cost.flagActive == 9 && cost.zoneNotIn != 0
                            && this.isInsidePolygon(order.startLat, order.startLon, cost.zoneNotIn)) {
                        continue;
                    }
                    // The TripInfo fields carry the rule: fromLatitude the minute price,
                    // fromLongitude the start minute, seats and passengers the window, toLatitude
                    // the minute cap, paymentKind and bonus the zones, rating the flag, priority
                    // UseNotGPS and flags the rounding rule.
                    TripInfo wrapper = new TripInfo();
                    wrapper.orderNumber = cost.name;
                    wrapper.carClass = cost.id;
                    wrapper.status = 0;
                    wrapper.fromLatitude = cost.minuteCost;
                    wrapper.fromLongitude = cost.startMinute;
                    wrapper.seats = cost.startSec;
                    wrapper.passengers = cost.endSec;
                    wrapper.createdTime = cost.startMillis;
                    wrapper.startTime = cost.endMillis;
                    wrapper.rating = cost.flagActive;
                    wrapper.toLatitude = cost.minuteLen;
                    wrapper.paymentKind = cost.zoneIn;
                    wrapper.bonus = cost.zoneNotIn;
                    // Hand-toggled items (flags 6 and 7) start in state 3, switched off, until
                    // activateHandMargin turns them on; all others start in state 0.
                    if (wrapper.rating == 6 || wrapper.rating == 7) {
                        wrapper.zone = 3;
                    } else {
                        wrapper.zone = 0;
                    }
                    // endTime starts at now and updateTime at 0, so advanceOrders measures the
                    // first interval from here.
                    long ms = System.currentTimeMillis();
                    System.currentTimeMillis();
                    wrapper.endTime = ms;
                    wrapper.updateTime = 0;
                    wrapper.tip = 0;
                    wrapper.priority = cost.useNotGps;
                    wrapper.flags = cost.marginRoundId;
                    order.pendingObjects.add(wrapper);
                }
            }

            // distance-based costs
            for (int j = 0; j < tariff.segments.size(); j++) {
                DistMoney cost = tariff.segments.get(j);
                // Distance rules become per-order items when they have a zone or flag 4. A flag 3
                // rule with a not-in zone is skipped when the pickup lies inside it.
                if (cost.zoneIn != 0 || cost.zoneNotIn != 0 || cost.flagActive == 4) {
                    if (cost.flagActive == 3 && cost.zoneNotIn != 0
                            && this.isInsidePolygon(order.startLat, order.startLon, cost.zoneNotIn)) {
                        continue;
                    }
                    // fromLatitude is the per-km price, toLongitude the start minute, distance the
                    // km cap, fare the free km and priority paramStartOnlyZone. tip starts at 0
                    // and collects kilometres.
                    TripInfo wrapper = new TripInfo();
                    wrapper.orderNumber = cost.name;
                    wrapper.carClass = cost.type;
                    wrapper.status = 1;
                    wrapper.fromLatitude = cost.distance;
                    wrapper.seats = cost.startSec;
                    wrapper.passengers = cost.endSec;
                    wrapper.createdTime = cost.startMillis;
                    wrapper.startTime = cost.endMillis;
                    wrapper.rating = cost.flagActive;
                    wrapper.toLongitude = cost.minuteStart;
                    wrapper.distance = cost.runLen;
                    wrapper.fare = cost.runStart;
                    wrapper.paymentKind = cost.zoneIn;
                    wrapper.bonus = cost.zoneNotIn;
                    wrapper.zone = 4;
                    long ms = System.currentTimeMillis();
                    System.currentTimeMillis();
                    wrapper.endTime = ms;
                    wrapper.updateTime = 0;
                    wrapper.tip = 0;
                    wrapper.priority = cost.paramStartOnlyZone;
                    wrapper.flags = cost.marginRoundId;
                    order.pendingObjects.add(wrapper);
                }
            }

            // zone costs whose time window covers the order's time of day
            int serverTime = minutesOfDay(order.createdTime);
            // Zone markups are filtered by time once, when the items are built. Windows that start
            // after they end wrap past midnight.
            for (int j = 0; j < tariff.extras.size(); j++) {
                ZoneCost step = tariff.extras.get(j);
                int stepStart = step.startMinute;
                int stepEnd = step.endMinute;
                boolean notrst = false;
                // For a 22:00-06:00 window (1320 to 360), 23:00 (1380) is kept, while 12:00 (720)
                // is excluded because it is both after the end and before the start.
                if (stepStart < stepEnd) {
                    notrst = (stepStart > serverTime || stepEnd < serverTime);
                } else {
                    notrst = (stepStart > serverTime && stepEnd < serverTime);
                }
                if (!notrst) {
                    // Each waypoint of a kept zone becomes its own status 2 item; getTrackState
                    // bills at most one of them.
                    for (int k = 0; k < step.waypoints.size(); k++) {
                        GeoPoint list = step.waypoints.get(k);
                        TripInfo wrapper = new TripInfo();
                        wrapper.orderNumber = step.caption;
                        wrapper.carClass = step.kind;
                        wrapper.status = 2;
                        wrapper.fromLatitude = list.lat;
                        wrapper.seats = step.startMinute;
                        wrapper.passengers = step.endMinute;
                        wrapper.createdTime = 0;
                        wrapper.startTime = 0;
                        wrapper.rating = step.flagActive;
                        wrapper.toLongitude = 0;
                        wrapper.distance = list.distance;
                        wrapper.fare = list.longitude;
                        wrapper.paymentKind = list.order;
                        wrapper.bonus = 0;
                        wrapper.zone = 4;
                        long ms = System.currentTimeMillis();
                        System.currentTimeMillis();
                        wrapper.endTime = ms;
                        wrapper.updateTime = 0;
                        wrapper.tip = 0;
                        wrapper.priority = 0;
                        wrapper.flags = list.marginRoundId;
                        order.pendingObjects.add(wrapper);
                    }
                }
            }
            break;
        }
    }

    // 20-byte header: param, 11, 0, then local time as days since 1899-12-30 (little-endian double).
    public final byte[] encodeEndOrder(int param) {
        // Bytes 0 to 11 hold three 4-byte values from SettingsStore.intBytes, and bytes 12 to 19
        // hold the date.
        byte[] header = new byte[20];
        System.arraycopy(SettingsStore.intBytes(param), 0, header, 0, 4);
        System.arraycopy(SettingsStore.intBytes(11), 0, header, 4, 4);
        System.arraycopy(SettingsStore.intBytes(0), 0, header, 8, 4);
        System.currentTimeMillis();
        System.currentTimeMillis();
        System.currentTimeMillis();
        System.currentTimeMillis();
        // The raw offset is added twice and subtracted once, so one offset remains and local time
        // is encoded. Dividing by 86400000 gives fractional days. For example, at UTC+3 the clock
        // reading is shifted by 10800000 ms first.
        double dl = ((double) 2209161600000L + (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset() * 2
                - TimeZone.getDefault().getRawOffset())) / 86400000L;
        byte[] dateBytes = new byte[8];
        ByteBuffer.wrap(dateBytes).order(ByteOrder.LITTLE_ENDIAN).putDouble(dl);
        System.arraycopy(dateBytes, 0, header, 12, 8);
        return header;
    }

    /**
     * Stores a message as a TextMsg row of kind 2 with status 0 and is_show 0. resetSettings later
     * deletes kind 2 rows when ParamDelTxtMessage is on.
     */
    public final void saveHiddenMsg(OrderState2 message) {
        BsoDao store = this.database;
        try {
            store.db = store.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("TypeMsg", Integer.valueOf(2));
            values.put("Status", Integer.valueOf(0));
            System.currentTimeMillis();
            values.put("TimeReg", Long.valueOf(System.currentTimeMillis()));
            values.put("SoundTime", Integer.valueOf(message.priority));
            values.put("ShowTime", Integer.valueOf(message.count));
            values.put("IDMsg", message.title);
            values.put("Txt_msg", message.subtitle);
            values.put("is_show", Integer.valueOf(0));
            store.db.insert("TextMsg", null, values);
            store.db.close();
        } catch (SQLiteException e) {
            Log.e("iTaxi_DB", "Ошибка " + e.getMessage());
        }
    }

    /**
     * Registers a shown message: a wrapper in activeWrappers and a status 2 binding in the
     * accepted-pending state 0. updateTopVisible counts down to createdTime, plays the sound until
     * updatedTime, and drops both when the countdown ends.
     */
    public final void addOrder(OrderState2 message) {
        long ms = System.currentTimeMillis();
        System.currentTimeMillis();
        message.createdAt = ms;
        OrderRecord orderData = new OrderRecord();
        orderData.status = 2;
        orderData.address = message.title;
        MessageRef wrapper = new MessageRef();
        orderData.distance = 0;
        System.currentTimeMillis();
        System.currentTimeMillis();
        // count sets how long the message stays; for example, handleOrderEvent passes 60.
        orderData.createdTime = TimeUtil.deadlineAfter(message.count);
        int m = message.priority;
        System.currentTimeMillis();
        // a priority of 0 is passed on as -1
        if (m != 0) {
            System.currentTimeMillis();
            m = message.priority;
        } else {
            System.currentTimeMillis();
            m = -1;
        }
        // Because a priority of 0 becomes -1, its sound deadline already lies in the past, so no
        // incoming sound plays for it.
        orderData.updatedTime = TimeUtil.deadlineAfter(m);
        wrapper.message = message;
        // The wrapper and the binding are linked only through the message title stored in the
        // binding's address.
        this.activeWrappers.add(wrapper);
        this.bindings.add(orderData);
    }

    /**
     * Deletes any news row with the same title first, so a message stored again replaces the old
     * one. The new row is kind 1, with the message kind as its Status and note as Title_msg.
     */
    public final void saveNewsMsg(OrderState2 message) {
        BsoDao store = this.database;
        try {
            store.deleteNews(message.title);
            store.db = store.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("TypeMsg", Integer.valueOf(1));
            values.put("Status", Integer.valueOf(message.kind));
            System.currentTimeMillis();
            values.put("TimeReg", Long.valueOf(System.currentTimeMillis()));
            values.put("SoundTime", Integer.valueOf(message.priority));
            values.put("ShowTime", Integer.valueOf(message.count));
            values.put("IDMsg", message.title);
            values.put("Txt_msg", message.subtitle);
            values.put("Title_msg", message.note);
            store.db.insert("TextMsg", null, values);
            store.db.close();
        } catch (SQLiteException e) {
            Log.e("iTaxi_DB", "AddNewsMsg Ошибка " + e.getMessage());
        }
    }

    /**
     * Updates a known order in place, or adds a new order with a binding and its per-order tariff
     * items. A known order keeps its per-order items and their counted time and distance, unless
     * its tariff code changes.
     */
    public final void addOrUpdate(OrderData data)
    {
        OrderState orderHolder;
        for (int i = 0; i < orders.size(); i++)
        {
            orderHolder = orders.get(i);
            // Known order: copy the fresh data into the stored one
            if (orderHolder.tariff.clientCode.equals(data.clientCode))
            {
                // The scalar fields are copied one by one so the stored OrderState, and objects
                // other code holds, stay the same instance.
                orderHolder.tariff.messageHtml = data.messageHtml;
                orderHolder.tariff.startLat = data.startLat;
                orderHolder.tariff.startLon = data.startLon;
                orderHolder.tariff.endLat = data.endLat;
                orderHolder.tariff.endLon = data.endLon;
                orderHolder.tariff.paymentType = data.paymentType;
                orderHolder.tariff.createdTime = data.createdTime;
                orderHolder.tariff.cancelCount = data.cancelCount;
                orderHolder.tariff.bonus = data.bonus;
                orderHolder.tariff.waitCost = data.waitCost;
                orderHolder.tariff.fare = data.fare;
                orderHolder.tariff.cityCode = data.cityCode;
                orderHolder.tariff.ratingCode = data.ratingCode;
                orderHolder.tariff.serviceClass = data.serviceClass;
                // cityCode holds the pay type id, so its name is looked up again on each update.
                orderHolder.tariff.paymentTypeText = getLabelText(data.cityCode);
                orderHolder.tariff.clientPhone = data.clientPhone;
                orderHolder.tariff.loyaltyLevel = data.loyaltyLevel;
                orderHolder.tariff.tag = data.tag;
                orderHolder.tariff.address = data.address;
                orderHolder.tariff.notes = data.notes;
                orderHolder.tariff.retryCount = data.retryCount;
                orderHolder.tariff.currencyCode = data.currencyCode;
                orderHolder.tariff.routeType = data.routeType;

                orderHolder.tariff.text = data.text;
                orderHolder.tariff.startAddress = data.startAddress;

                orderHolder.tariff.priority = data.priority;
                orderHolder.tariff.vehicleClass = data.vehicleClass;
                orderHolder.tariff.extraFlag = data.extraFlag;
                orderHolder.tariff.subtitle = data.subtitle;



                if (orderHolder.tariff.stops.size() > data.stops.size())
                {
                    while (orderHolder.tariff.stops.size() != data.stops.size())
                        orderHolder.tariff.stops.remove(orderHolder.tariff.stops.size() - 1);
                }
                // Stops are rebuilt from the incoming list; every entry is a new OrderStop filled
                // from the matching incoming one.
                orderHolder.tariff.stops.clear();
                for (int k = 0; k < data.stops.size(); k++)
                {
                    if (orderHolder.tariff.stops.size() < k + 1)
                    {
                        orderHolder.tariff.stops.add(new OrderStop());
                    }
                    OrderStop st = orderHolder.tariff.stops.get(k);
                    st.id = data.stops.get(k).id;
                    st.fullAdr = data.stops.get(k).fullAdr;
                    st.latitude = data.stops.get(k).latitude;
                    st.longitude = data.stops.get(k).longitude;
                    st.region = data.stops.get(k).region;
                    st.street = data.stops.get(k).street;
                    st.adminRegion = data.stops.get(k).adminRegion;
                    st.home = data.stops.get(k).home;
                    st.radius = data.stops.get(k).radius;
                    st.comment = data.stops.get(k).comment;
                    st.homeId = data.stops.get(k).homeId;
                    st.timeAlert = data.stops.get(k).timeAlert;
                    st.isControlAdr = data.stops.get(k).isControlAdr;
                    st.stopEnd = data.stops.get(k).stopEnd;
                    st.order = data.stops.get(k).order;
                    orderHolder.tariff.stops.set(k, st);
                }

                orderHolder.tariff.endAddress = data.endAddress;
                orderHolder.tariff.surcharge = data.surcharge;
                orderHolder.tariff.assignedDriverId = data.assignedDriverId;
                orderHolder.tariff.discount = data.discount;
                orderHolder.tariff.reasonCode = data.reasonCode;
                orderHolder.tariff.paidAmount = data.paidAmount;
                orderHolder.tariff.balance = data.balance;
                orderHolder.tariff.tariffId = data.tariffId;
                orderHolder.tariff.zone = data.zone;

                orderHolder.tariff.clientName = data.clientName;

                // A changed tariff code drops all per-order items, with their counted time and
                // kilometres, and builds fresh ones from the new tariff.
                if (!orderHolder.tariff.comment.equals(data.comment))
                {
                    orderHolder.tariff.comment = data.comment;
                    orderHolder.tariff.pendingObjects.clear();
                    addOrderItems(orderHolder.tariff);
                }
                // The history is trimmed to the incoming length. Kept items get only id, address
                // and longitude, so their price, quantity and status stay from before, while added
                // items start with defaults.
                if (orderHolder.tariff.history.size() > data.history.size())
                {
                    while (orderHolder.tariff.history.size() != data.history.size())
                        orderHolder.tariff.history.remove(orderHolder.tariff.history.size() - 1);
                }

                for (int m = 0; m < data.history.size(); m++)
                {
                    if (orderHolder.tariff.history.size() < m + 1)
                    {
                        orderHolder.tariff.history.add(new TaxiOrder());
                    }
                    TaxiOrder ho = (TaxiOrder)orderHolder.tariff.history.get(m);
                    ho.orderId = ((TaxiOrder)data.history.get(m)).orderId;
                    ho.address = ((TaxiOrder)data.history.get(m)).address;
                    ho.longitude = ((TaxiOrder)data.history.get(m)).longitude;
                    orderHolder.tariff.history.set(m, ho);
                }
                // Accounts, control points and zone comments are replaced by fresh copies of the
                // incoming lists.
                orderHolder.tariff.completedObjects.clear();
                for (int j = 0; j < data.completedObjects.size(); j++)
                {
                    PlaceInfo place = new PlaceInfo();
                    place.latitude = ((PlaceInfo)data.completedObjects.get(j)).latitude;
                    place.note = ((PlaceInfo)data.completedObjects.get(j)).note;
                    place.longitude = ((PlaceInfo)data.completedObjects.get(j)).longitude;
                    place.label = ((PlaceInfo)data.completedObjects.get(j)).label;
                    place.kind = ((PlaceInfo)data.completedObjects.get(j)).kind;
                    orderHolder.tariff.completedObjects.add(place);
                }

                orderHolder.tariff.extras.clear();
                for (int n = 0; n < data.extras.size(); n++)
                {
                   LocationData location = new LocationData();
                   location.status = data.extras.get(n).status;
                   location.count = data.extras.get(n).count;
                   location.latitude = data.extras.get(n).latitude;
                   location.longitude = data.extras.get(n).longitude;
                   location.heading = data.extras.get(n).heading;
                   location.index = data.extras.get(n).index;
                   orderHolder.tariff.extras.add(location);
                }
                orderHolder.tariff.comments.clear();
                for (int num = 0; num < data.comments.size(); num++)
                {
                    ZoneInfo zone = new ZoneInfo();
                    zone.zoneCode = data.comments.get(num).zoneCode;
                    zone.zoneName = data.comments.get(num).zoneName;
                    zone.zoneNote = data.comments.get(num).zoneNote;
                    orderHolder.tariff.comments.add(zone);
                }
                // Saving comes before the list refresh. The order's binding then gets a new
                // countdown deadline from groupId.
                orders.set(i, orderHolder);
                notifyChanged();
                ((MainActivity)context).sendUpdateListOrdersMessage();
                for (int k = 0; k < bindings.size(); k++)
                {
                    OrderRecord record = (OrderRecord)bindings.get(k);
                    if (record.address.equals(data.clientCode))
                    {
                        System.currentTimeMillis();
                        System.currentTimeMillis();
                        record.createdTime = TimeUtil.deadlineAfter(data.groupId);
                        bindings.set(k, record);
                        break;
                    }
                }
                return;
            }
        }
        // New order
        OrderRecord record2 = new OrderRecord();
        // A new order gets a status 1 binding keyed by its code.
        record2.status = 1;
        record2.address = data.clientCode;
        orderHolder = new OrderState();
        // Per-order items are built before the data becomes the stored tariff, so its tariff must
        // already be loaded in routes.
        data.pendingObjects = new ArrayList<>();
        addOrderItems(data);
        orderHolder.tariff = data;
        orderHolder.stateId = data.statusCode;

        orderHolder.tariff.paymentTypeText = getLabelText(data.cityCode);
        // minFare is the pay type's MaxMoneyPay limit, or 1000000 when the pay type is unknown,
        // the same fallback as getMaxLimitPay.
        double m = 1000000;
        for (int j = 0; j < typePays.size(); j++)
        {
            if (((TypePay)typePays.get(j)).id == orderHolder.tariff.cityCode)
            {
                m = ((TypePay)typePays.get(j)).rate;
                break;
            }
        }
        orderHolder.tariff.minFare = m;

        orderHolder.tariff.serviceClass = data.serviceClass;
        // An offered order (status 8) gets binding state 0, so it is removed when its countdown
        // ends. Every other status gets state 2, which turns into accepted when the countdown
        // ends.
        if (orderHolder.stateId == 8)
            record2.distance = 0;
        else
            record2.distance = 2;
        record2.address = data.clientCode;
        System.currentTimeMillis();
        System.currentTimeMillis();
        // groupId sets the countdown and hourCode the sound deadline. The sound plays only when
        // hourCode is above 0.
        record2.createdTime = TimeUtil.deadlineAfter(data.groupId);
        System.currentTimeMillis();
        System.currentTimeMillis();
        record2.updatedTime = TimeUtil.deadlineAfter(data.hourCode);
        if (data.hourCode > 0)
        {
            playIncomeSound();
        }

        orders.add(orderHolder);
        // updateTopVisible scans bindings from the end, so a status 11 order placed at the front
        // is considered last.
        if (orderHolder.stateId == 11)
        {
            bindings.add(0, record2);
        } else
        {
            bindings.add(record2);
        }
        // The database gets the new order code together with the whole list.
        database.addOrder(data.clientCode, orders);
        ((MainActivity)context).sendUpdateListOrdersMessage();
    }

    /**
     * Applies a status update from the server. 1000 is ignored, 1 or any code of 100 and above
     * removes the order, and other codes update it and mark its binding accepted. Returns false
     * when the order is not loaded.
     */
    public final boolean applyUpdate(OrderData data) {
        int code = data.statusCode;
        if (code == 1000) { return true; }
        if (code == 1 || code >= 100) {
            removeOrder(data.clientCode);
        } else {
            // The binding lock is held only for the accepted mark; the order list itself is
            // changed without it.
            synchronized (bindings) {
                int i = 0;
                while (true) {
                    if (i >= bindings.size()) break;
                    OrderRecord record = (OrderRecord) bindings.get(i);
                    if (record.address.equals(data.clientCode)) {
                        record.distance = 1;
                        bindings.set(i, record);
                        break;
                    } else {
                        i++;
                    }
                }
            }

            boolean found = false;
            for (int idx = 0; idx < orders.size(); idx++) {
                OrderState holder = orders.get(idx);
                if (!holder.tariff.clientCode.equals(data.clientCode)) { continue; }

                // Status 3 stamps the arrival time. Status 4 stamps the trip start and the counter
                // base, as in setOrderStatus2.
                if (data.statusCode == 3) {
                    System.currentTimeMillis();
                    holder.tariff.lastUpdateTime = System.currentTimeMillis();
                }
                if (data.statusCode == 4) {
                    if (settings2.autoOnTaxometr && holder.tariff.serviceClass != -1) {
                        holder.tariff.serviceClass = 1;
                    }
                    System.currentTimeMillis();
                    holder.tariff.pickupTime = System.currentTimeMillis();
                    System.currentTimeMillis();
                    holder.tariff.finishTime = System.currentTimeMillis();
                }

                // Unlike addOrUpdate, the history is replaced entirely, with every item copied and
                // marked hours 1.
                holder.tariff.history.clear();
                for (int j = 0; j < data.history.size(); j++) {
                    TaxiOrder historyOrder = new TaxiOrder();
                    historyOrder.hours = 1;
                    historyOrder.orderId = ((TaxiOrder) data.history.get(j)).orderId;
                    historyOrder.orderName = ((TaxiOrder) data.history.get(j)).orderName;
                    historyOrder.minutes = ((TaxiOrder) data.history.get(j)).minutes;
                    historyOrder.longitude = ((TaxiOrder) data.history.get(j)).longitude;
                    historyOrder.address = ((TaxiOrder) data.history.get(j)).address;
                    historyOrder.quantity = ((TaxiOrder) data.history.get(j)).quantity;
                    historyOrder.latitude = ((TaxiOrder) data.history.get(j)).latitude;
                    historyOrder.cost = ((TaxiOrder) data.history.get(j)).cost;
                    historyOrder.status = ((TaxiOrder) data.history.get(j)).status;
                    holder.tariff.history.add(historyOrder);
                }

                holder.stateId = data.statusCode;
                holder.tariff.statusCode = data.statusCode;
                holder.tariff.ratingCode = data.ratingCode;
                holder.tariff.serviceClass = data.serviceClass;
                holder.tariff.clientPhone = data.clientPhone;
                holder.tariff.retryCount = data.retryCount;
                holder.tariff.clientName = data.clientName;
                // Empty texts and addresses from the server do not overwrite stored ones.
                if (!data.text.equals("")) {
                    holder.tariff.text = data.text;
                }
                if (!data.startAddress.equals("")) {
                    holder.tariff.startAddress = data.startAddress;
                }
                if (!data.endAddress.equals("")) {
                    holder.tariff.endAddress = data.endAddress;
                }
                holder.tariff.extraInfo = data.extraInfo;
                holder.tariff.rawMessage = data.rawMessage;

                this.orders.set(idx, holder);
                notifyChanged();
                found = true;
                break;
            }
            if (!found) {
                return false;
            }
        }
        ((MainActivity)context).sendUpdateListOrdersMessage();
        return true;
    }

    /**
     * Advances every order by one location step. tariffOverride is the distance step, added to
     * price and to kilometre counters, and enteredRoute is the trip state stored in passengers.
     * Time items count the milliseconds between calls while the position meets their zone test.
     * Returns 0, or the carClass of the last hand item of rating 7 that this call switched off,
     * negated.
     */
    public final int advanceOrders(int enteredRoute, double tariffOverride, double latitude, double longitude, int autoMode, boolean isDriverMove, double serverDist, int base) {
        int regTariff = 0;
        // With base 7 and a known position, zone tests use the polygons instead of the items'
        // onOrder flags.
        if(base == 7 && latitude != 0.0 && longitude != 0.0) isDriverMove = false;
        for (int i = 0; i < orders.size(); i++) {
            OrderState PClass_Orders = orders.get(i);
            // Every order gets the same serverDist in tariffRate, whatever its status.
            PClass_Orders.tariff.tariffRate = serverDist;
            // Status 3 bills waiting at the address, but only after event 9 has set isPrepaid;
            // otherwise hand time items are switched off.
            if(PClass_Orders.tariff.statusCode == 3) {
                if(PClass_Orders.tariff.isPrepaid){
                    // The time windows of this pass are checked against the minute of day of the
                    // trip start.
                    int nowMinutes0 = minutesOfDay(PClass_Orders.tariff.pickupTime);
                    double dMyPriceTime = PClass_Orders.tariff.price;
                    long lTariffTimeOfRun = 0;
                    long dt_post = Math.abs(lTariffTimeOfRun - 0);
                    long newTimePlus = Math.abs(System.currentTimeMillis() - lTariffTimeOfRun);
                    long lPreLastCheckTime = System.currentTimeMillis();
                    long lLastCheckTime = PClass_Orders.tariff.finishTime;
                    for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                        TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                        Boolean is_to = false;
                        // Zone_id is the in-zone if one is set, otherwise the not-in zone.
                        int Zone_id = Zone.paymentKind == 0 ? Zone.bonus : Zone.paymentKind;
                        if((Zone.status == 0 && Zone.rating == 3) || (Zone.status == 0 && Zone.rating == 4) || (Zone.status == 0 && Zone.rating == 8)){
                            // With paymentType 0 and a creation time still in the future, these
                            // items do not count yet.
                            if(PClass_Orders.tariff.paymentType == 0 && PClass_Orders.tariff.createdTime > System.currentTimeMillis()) continue;
                            // A window that starts after it ends wraps past midnight. For example,
                            // 1320 to 360 holds at minute 1380, while 480 to 1200 does not hold at
                            // 300.
                            is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes0 && (Zone.passengers >= nowMinutes0)):((Zone.seats <= nowMinutes0) || (Zone.passengers >= nowMinutes0)));
                            if(is_to) {
                                // With isDriverMove on, an item's onOrder flag stands in for the
                                // polygon test.
                                if (isDriverMove) {
                                    if (Zone.onOrder == 1) {
                                        if(Zone.paymentKind != 0) {
                                            // updateTime gains the time since endTime only if the
                                            // item was already in zone 1 on the previous call.
                                            // Entering the zone just restarts the clock. Example:
                                            // endTime 10000, now 25000, zone already 1: updateTime
                                            // grows by 15000, after limitDelta. Math.abs turns a
                                            // negative interval into a positive addition.
                                            if(Zone.zone == 1){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = limitDelta(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 1;
                                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                            continue;
                                        } else if(Zone.bonus != 0) {
                                            // A not-in-zone item counts in state 0; time is added
                                            // only if it was already in state 0 on the previous
                                            // call.
                                            if(Zone.zone == 0){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = limitDelta(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 0;
                                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                            continue;
                                        }
                                    }
                                    // Items without onOrder 1, or without either zone, are
                                    // switched to state 3 and stop counting.
                                    Zone.zone = 3;
                                } else {
                                    // With only one zone set: inside an in-zone counts in state 1.
                                    // Inside a not-in zone switches off. Outside a not-in zone
                                    // counts in state 0. Outside an in-zone switches off.
                                    if (Zone.paymentKind == 0 || Zone.bonus == 0) {
                                        if (isInsidePolygon(latitude, longitude, Zone_id)) {
                                            if(Zone.paymentKind != 0) {
                                                if(Zone.zone == 1){
                                                    lPreLastCheckTime = System.currentTimeMillis();
                                                    long dt = (lPreLastCheckTime - Zone.endTime);
                                                    dt = limitDelta(dt);
                                                    long lTariffTimeOfRun0 = Zone.updateTime;
                                                    lTariffTimeOfRun0 += Math.abs(dt);
                                                    Zone.updateTime = lTariffTimeOfRun0;
                                                }
                                                Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                                Zone.zone = 1;
                                            }else{
                                                Zone.zone = 3;
                                            }
                                        } else if(Zone.bonus != 0) {
                                            if(Zone.zone == 0){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = limitDelta(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 0;
                                        } else {
                                            Zone.zone = 3;
                                        }
                                    } else {
                                        // With both zones set, the item counts in state 2 only
                                        // while inside the in-zone and outside the not-in zone.
                                        if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                                && !isInsidePolygon(latitude, longitude, Zone.bonus)) { // в зоне одного,
                                            // не др.
                                            if(Zone.zone == 2){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = limitDelta(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 2;
                                        } else {
                                            Zone.zone = 3;
                                        }
                                    }
                                }
                            }else{
                                Zone.zone = 3;
                            }
                        }else{
                            Zone.zone = 3;
                        }
                        // Items that took no continue are written back here with the state set
                        // above.
                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                    }
                    orders.set(i, PClass_Orders);
                }else{
                    // Without isPrepaid, hand time items are forced off while the order waits at
                    // the address.
                    for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                        TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                        if((Zone.rating == 6 || Zone.rating == 7) && Zone.status == 0){
                            Zone.zone = 3;
                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                        }
                    }
                }
            }
            // Status 2 bills time items of ratings 5 and 9 and distance items of ratings 2 and 3.
            if(PClass_Orders.tariff.statusCode == 2) {
                int nowMinutes1 = minutesOfDay(PClass_Orders.tariff.pickupTime);
                double dMyPriceTime = PClass_Orders.tariff.price;
                long lTariffTimeOfRun1 = 0;
                lTariffTimeOfRun1 = System.currentTimeMillis();
                // dt_post is the whole minutes since the trip start, compared with each distance
                // item's start minute.
                int dt_post = (int) Math.abs((lTariffTimeOfRun1 - PClass_Orders.tariff.pickupTime) / 60000);
                long newTimePlus = 0;
                newTimePlus = Math.abs(System.currentTimeMillis() - lTariffTimeOfRun1);
                long lPreLastCheckTime1 = System.currentTimeMillis();
                long lLastCheckTime1 = PClass_Orders.tariff.finishTime;
                for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                    TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                    Boolean is_to = false;
                    int Zone_id = Zone.paymentKind == 0 ? Zone.bonus : Zone.paymentKind;
                    if((Zone.status == 0 && Zone.rating == 5) || (Zone.status == 0 && Zone.rating == 9)){
                        is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes1 && (Zone.passengers >= nowMinutes1)):((Zone.seats <= nowMinutes1) || (Zone.passengers >= nowMinutes1)));
                        if(is_to) {
                            if (isDriverMove) {
                                if (Zone.onOrder == 1) {
                                    if(Zone.paymentKind != 0) {
                                        if(Zone.zone == 1){
                                            lPreLastCheckTime1 = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                                            dt = limitDelta(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 1;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    } else if(Zone.bonus != 0) {
                                        if(Zone.zone == 0){
                                            lPreLastCheckTime1 = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                                            dt = limitDelta(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 0;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }
                                }
                                Zone.zone = 3;
                            } else {
                                if (Zone.paymentKind == 0 || Zone.bonus == 0) {
                                    if (isInsidePolygon(latitude, longitude, Zone_id)) {
                                        if(Zone.paymentKind != 0) {
                                            if(Zone.zone == 1){
                                                lPreLastCheckTime1 = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime1 - Zone.endTime);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 1;
                                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                            continue;
                                        }
                                    } else if(Zone.bonus != 0) {
                                        if(Zone.zone == 0){
                                            lPreLastCheckTime1 = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                                            dt = limitDelta(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 0;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }
                                } else {
                                    if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                            && !isInsidePolygon(latitude, longitude, Zone.bonus)) { // в зоне одного,
                                        // не др.
                                        if(Zone.zone == 2){
                                            lPreLastCheckTime1 = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                                            dt = limitDelta(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 2;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }
                                }
                            }
                        }else Zone.zone = 3;
                    }
                    // Distance items gain this step's kilometres only when autoMode is 1, the
                    // window holds, the zone test passes and dt_post has reached toLongitude.
                    if((Zone.status == 1 && Zone.rating == 2) || (Zone.status == 1 && Zone.rating == 3)){
                        is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes1 && (Zone.passengers >= nowMinutes1)):((Zone.seats <= nowMinutes1) || (Zone.passengers >= nowMinutes1)));
                        if(is_to && autoMode == 1) {
                            if(Zone.paymentKind != 0 && Zone.bonus != 0) {
                                if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                        && !isInsidePolygon(latitude, longitude, Zone.bonus)) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            }else if(isInsidePolygon(latitude, longitude, Zone_id)) {
                                if(Zone.paymentKind != 0) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            } else {
                                if(Zone.bonus != 0) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            }
                        }
                    }
                    // Every item that reached this point ends the step in state 3, so these items
                    // count again only after re-entering their zone on a later call.
                    Zone.zone = 3;
                    PClass_Orders.tariff.pendingObjects.set(j, Zone);
                }
                orders.set(i, PClass_Orders);
            }
            // Hand items are advanced for every order, whatever its status, while they are on
            // (state 0).
            for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                // Rating 6 time items add the full interval since endTime, without limitDelta.
                if(Zone.rating == 6 && Zone.status == 0) {
                    if(Zone.zone == 0){
                        long lPreLastCheckTime1 = System.currentTimeMillis();
                        long dt = (lPreLastCheckTime1 - Zone.endTime);
                        long lTariffTimeOfRun0 = Zone.updateTime;
                        lTariffTimeOfRun0 += Math.abs(dt);
                        Zone.updateTime = lTariffTimeOfRun0;
                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                    }
                }
                if(Zone.rating == 7 && Zone.status == 0) {
                    if(Zone.zone == 0){
                        // A rating 7 item counts only while enteredRoute is 0. Otherwise it
                        // switches off and the return value becomes its carClass negated; carClass
                        // 12 gives -12.
                        if(enteredRoute == 0) {
                            long lPreLastCheckTime1 = System.currentTimeMillis();
                            long dt = (lPreLastCheckTime1 - Zone.endTime);
                            long lTariffTimeOfRun0 = Zone.updateTime;
                            lTariffTimeOfRun0 += Math.abs(dt);
                            Zone.updateTime = lTariffTimeOfRun0;
                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                        } else {
                            Zone.zone = 3;
                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                            regTariff = -Zone.carClass;
                        }
                    }
                }
                // A hand distance item adds both the interval and the absolute value of this
                // step's distance.
                if(Zone.rating == 4 && Zone.status == 1) {
                    if(Zone.zone == 0){
                        long lPreLastCheckTime1 = System.currentTimeMillis();
                        long dt = (lPreLastCheckTime1 - Zone.endTime);
                        long lTariffTimeOfRun0 = Zone.updateTime;
                        lTariffTimeOfRun0 += Math.abs(dt);
                        Zone.updateTime = lTariffTimeOfRun0;
                        double dist = Zone.tip + Math.abs(tariffOverride);
                        Zone.tip = dist;
                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                    }
                }
            }
            // Status 4 is the trip itself: idle and moving time, distance, and the remaining item
            // kinds.
            if(PClass_Orders.tariff.statusCode == 4) {
                int nowMinutes = minutesOfDay(PClass_Orders.tariff.pickupTime);
                double dMyPriceTime = PClass_Orders.tariff.price;
                long lTariffTimeOfRun = 0;
                lTariffTimeOfRun = System.currentTimeMillis();
                long dt_post = Math.abs((lTariffTimeOfRun - PClass_Orders.tariff.pickupTime));
                dt_post /= 60000;
                long newTimePlus = 0;
                long lTariffTimeOfRun_PRE = PClass_Orders.tariff.finishTime;
                // A missing finishTime counts as now, so the first step adds no time.
                if(lTariffTimeOfRun_PRE == 0) lTariffTimeOfRun_PRE = System.currentTimeMillis();
                lTariffTimeOfRun = System.currentTimeMillis();
                newTimePlus = lTariffTimeOfRun - lTariffTimeOfRun_PRE;
                long lPreLastCheckTime = System.currentTimeMillis();
                long lLastCheckTime = PClass_Orders.tariff.finishTime;
                // The interval goes to idle time when the previous step had passengers 0 and to
                // moving time when it had 1. For example, 5 s since the last step with passengers
                // 0 adds 5000 ms to sequence.
                if(PClass_Orders.tariff.passengers == 0) PClass_Orders.tariff.sequence += newTimePlus;
                if(PClass_Orders.tariff.passengers == 1) PClass_Orders.tariff.repeatCount += newTimePlus;
                // enteredRoute is stored only after the interval is assigned, so each interval is
                // credited to the state of the step before.
                PClass_Orders.tariff.passengers = enteredRoute;
                PClass_Orders.tariff.finishTime = System.currentTimeMillis();
                // price collects the distance steps that getTrackState divides by 1000 into
                // kilometres.
                PClass_Orders.tariff.price += tariffOverride;
                for(int j=0;j<PClass_Orders.tariff.pendingObjects.size();j++){
                    TripInfo Zone = ((TripInfo) PClass_Orders.tariff.pendingObjects.get(j));
                    // Item kinds already handled for statuses 2 and 3, or as hand items, are
                    // skipped here.
                    if((Zone.status == 0 && Zone.rating == 5) ||
                            (Zone.status == 0 && Zone.rating == 6) ||
                            (Zone.status == 0 && Zone.rating == 7) ||
                            (Zone.status == 0 && Zone.rating == 3) ||
                            (Zone.status == 0 && Zone.rating == 4) ||
                            (Zone.status == 0 && Zone.rating == 8) ||
                            (Zone.status == 0 && Zone.rating == 9) ||
                            (Zone.status == 1 && Zone.rating == 2) ||
                            (Zone.status == 1 && Zone.rating == 3) ||
                            (Zone.status == 1 && Zone.rating == 4)) continue;
                    Boolean is_to = false;
                    int Zone_id = Zone.paymentKind == 0 ? Zone.bonus : Zone.paymentKind;
                    if(Zone.status == 0){
                        is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes 	&& (Zone.passengers >= nowMinutes)):((Zone.seats <= nowMinutes) || (Zone.passengers >= nowMinutes)));
                        if(is_to) {
                            if (isDriverMove) {
                                if (Zone.onOrder == 1) {
                                    if(Zone.paymentKind != 0) {
                                        if(Zone.zone == 1){
                                            lPreLastCheckTime = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime - Zone.endTime);
                                            dt = limitDelta(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            // Rating 1 items do not count with autoMode 0, and
                                            // rating 2 items do not count with autoMode 1. Their
                                            // endTime still moves on, so the skipped interval is
                                            // lost.
                                            if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                            if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 1;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    } else if(Zone.bonus != 0) {
                                        if(Zone.zone == 0){
                                            lPreLastCheckTime = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime - Zone.endTime);
                                            dt = limitDelta(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                            if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 0;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }
                                }
                                Zone.zone = 3;
                            } else {
                                if (Zone.paymentKind == 0 || Zone.bonus == 0) {
                                    if (isInsidePolygon(latitude, longitude, Zone_id)) {
                                        if(Zone.paymentKind != 0) {
                                            if(Zone.zone == 1){
                                                lPreLastCheckTime = System.currentTimeMillis();
                                                long dt = (lPreLastCheckTime - Zone.endTime);
                                                dt = limitDelta(dt);
                                                long lTariffTimeOfRun0 = Zone.updateTime;
                                                if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                                if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                                lTariffTimeOfRun0 += Math.abs(dt);
                                                Zone.updateTime = lTariffTimeOfRun0;
                                            }
                                            Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                            Zone.zone = 1;
                                            PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                            continue;
                                        }
                                    } else if(Zone.bonus != 0) {
                                        if(Zone.zone == 0){
                                            lPreLastCheckTime = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime - Zone.endTime);
                                            dt = limitDelta(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                            if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 0;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    } else {
                                        Zone.zone = 3;
                                    }
                                } else {
                                    if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                            && !isInsidePolygon(latitude, longitude, Zone.bonus)) { // в зоне одного,
                                        // не др.
                                        if(Zone.zone == 2){
                                            lPreLastCheckTime = System.currentTimeMillis();
                                            long dt = (lPreLastCheckTime - Zone.endTime);
                                            dt = limitDelta(dt);
                                            long lTariffTimeOfRun0 = Zone.updateTime;
                                            if(Zone.status == 0 && Zone.rating == 1 && autoMode == 0) dt = 0;
                                            if(Zone.status == 0 && Zone.rating == 2 && autoMode == 1) dt = 0;
                                            lTariffTimeOfRun0 += Math.abs(dt);
                                            Zone.updateTime = lTariffTimeOfRun0;
                                        }
                                        Zone.endTime = System.currentTimeMillis(); // сброс общего таймера.
                                        Zone.zone = 2;
                                        PClass_Orders.tariff.pendingObjects.set(j, Zone);
                                        continue;
                                    }else
                                        Zone.zone = 3;
                                }
                            }
                        }
                    }
                    // Distance items gain the step only with autoMode 1 and the same window, zone
                    // and start-minute tests as in status 2.
                    if(Zone.status == 1 && autoMode == 1) {
                        is_to = (Zone.seats < Zone.passengers ? (Zone.seats <= nowMinutes && (Zone.passengers >= nowMinutes)):((Zone.seats <= nowMinutes) || (Zone.passengers >= nowMinutes)));
                        if(is_to) {
                            if(Zone.paymentKind != 0 && Zone.bonus != 0) {
                                if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                        && !isInsidePolygon(latitude, longitude, Zone.bonus)) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            }else if(isInsidePolygon(latitude, longitude, Zone_id)) {
                                if(Zone.paymentKind != 0) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            } else {
                                if(Zone.bonus != 0) {
                                    if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                                }
                            }
                        }
                    }
                    // Zone markups collect kilometres in tip while inside their zone;
                    // getTrackState bills one of them once tip reaches a cent.
                    if(Zone.status == 2 && autoMode == 1) {
                        if(Zone.paymentKind != 0 && Zone.bonus != 0) {
                            if (isInsidePolygon(latitude, longitude, Zone.paymentKind)
                                    && !isInsidePolygon(latitude, longitude, Zone.bonus)) {
                                if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                            }
                        }else if(isInsidePolygon(latitude, longitude, Zone_id)) {
                            if(Zone.paymentKind != 0) {
                                if (Zone.toLongitude <= dt_post) {
                                    Log.d("iTaxi_TMess", "IN dist:"+Zone.tip+" Zone_ID:"+Zone.paymentKind);
                                    Zone.tip += tariffOverride;
                                }
                            }
                        } else {
                            if(Zone.bonus != 0) {
                                if (Zone.toLongitude <= dt_post) Zone.tip += tariffOverride;
                            }
                        }
                    }
                    // As in status 2, every item that reached this point ends the step in state 3.
                    Zone.zone = 3;
                    PClass_Orders.tariff.pendingObjects.set(j, Zone);
                }
                orders.set(i, PClass_Orders);
            }
        }
        return regTariff;
    }

    /**
     * Returns 0 when no binding is active, 1 for an order binding and 2 for a message binding.
     * currentOrder and settings are reset first, so they stay null unless a matching entry is found,
     * even when 1 or 2 is returned.
     */
    public final int updateTopVisible() {
        // Both are cleared first, so a return value without a matching order or message leaves
        // them null.
        currentOrder = null;
        settings = null;

        // Ringtones stop once the sound deadline passes, even when no binding asks for a sound.
        if (lastSoundTime < System.currentTimeMillis())
            stopRingtones();

        // Проверяем бронь
        synchronized (bindings) {
            // The first pass walks from the end and removes expired status 1 bindings in state 0,
            // with their orders. Walking backwards keeps each removal from shifting entries not
            // yet visited.
            int lsz = bindings.size();

            while (lsz != 0) {
                OrderRecord ors = (OrderRecord) bindings.get(lsz - 1);
                lsz--;
                if (ors.status == 0x01)
                    if (ors.distance == 0) {
                        // A binding plays the incoming sound until its own sound deadline passes.
                        if (ors.updatedTime < System.currentTimeMillis())
                            stopRingtones();
                        else
                            playIncomeSound();

                        if (ors.createdTime < System.currentTimeMillis()) {
                            bindings.remove(lsz);
                            int lsz2 = 0;
                            while (lsz2 < orders.size()) {
                                OrderState ordp = orders.get(lsz2);
                                if (ordp.tariff.clientCode.equals(ors.address)) {
                                    Log.d("iTaxi_TMess", "Delete GetTopVisible 1 Order " + ordp.tariff.clientCode);

                                    OrderData tariff = ordp.tariff;
                                    // An expired order loses its tariff row, its place in the list
                                    // and its order row, and the list is redrawn.
                                    database.deleteTariff(tariff.comment);
                                    orders.remove(lsz2);
                                    database.deleteOrder(ordp.tariff.clientCode);

                                    ((MainActivity) context).sendUpdateListOrdersMessage();
                                    break;
                                }
                                lsz2++;
                            }
                        }
                    }
            }
            // With no bindings left, the result is 0 with a black clock.
            if (bindings.size() <= 0) {
                currentState = Color.BLACK;
                driverPhone = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
                return 0;
            }

            // Идём в обратном напрявлении
            lsz = bindings.size();
            // The second pass also walks from the end. The first binding that is still live
            // decides the return value; expired messages are dropped and the scan goes on.
            while (lsz != 0) {
                OrderRecord ors = (OrderRecord) bindings.get(lsz - 1);
                lsz--;
                int lsz2;
                // A live state 0 order binding shows a red countdown to createdTime and returns 1.
                if ((ors.status == 0x01) && (ors.distance == 0)) {
                    if (ors.updatedTime < System.currentTimeMillis())
                        stopRingtones();
                    else
                        playIncomeSound();

                    // The second pass can still find a binding expired between the two checks, and
                    // removes it the same way.
                    if (ors.createdTime < System.currentTimeMillis()) {
                        // Опоздавший, ну его...
                        Log.d("iTaxi_TMess", "Clear ord from list GetTopVisible");
                        bindings.remove(lsz);
                        for (lsz2 = 0; lsz2 < orders.size(); lsz2++) {
                            OrderState ordp = orders.get(lsz2);
                            if (ordp.tariff.clientCode.equals(ors.address)) {
                                Log.d("iTaxi_TMess", "Delete GetTopVisible 2 Order " + ordp.tariff.clientCode);
                                OrderData tariff = ordp.tariff;

                                database.deleteTariff(tariff.comment);
                                orders.remove(lsz2);
                                database.deleteOrder(ordp.tariff.clientCode);

                                ((MainActivity) context).sendUpdateListOrdersMessage();
                                break;
                            }

                        }
                    } else {
                        currentState = Color.RED;

                        driverPhone = formatMillisDuration(ors.createdTime - System.currentTimeMillis());
                        lsz2 = 0;
                        while (lsz2 < orders.size()) {
                            OrderState ordp = orders.get(lsz2);
                            if (ordp.tariff.clientCode.equals(ors.address)) {
                                currentOrder = ordp;
                                Log.d("iTaxi_TMess", "RETURN ord from list GetTopVisible " + ordp.tariff.clientCode);
                                break;
                            }
                            lsz2++;
                        }

                        return 1;
                    }
                } else if ((ors.status == 0x01) && (ors.distance == 1)) {
                    // An accepted order shows the black clock, or a green countdown while the
                    // order's own timerEnd lies ahead, and returns 1.
                    currentState = Color.BLACK;


                    driverPhone = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
                    if (lastSoundTime < System.currentTimeMillis())
                        stopRingtones();
                    Log.d("iTaxi_TMess", "ret Order struct GetTopVisible");
                    lsz2 = 0;
                    while (lsz2 < orders.size()) {
                        OrderState ordp = orders.get(lsz2);
                        if (ordp.tariff.clientCode.equals(ors.address)) {
                            currentOrder = ordp;
                            Log.d("iTaxi_TMess", "Get 2 list GetTopVisible");
                            // Пока не истёк таймер заказа, показываем обратный отсчёт
                            if (System.currentTimeMillis() < ordp.tariff.timerEnd) {
                                currentState = Color.GREEN;
                                driverPhone = formatMillisDuration(ordp.tariff.timerEnd - System.currentTimeMillis());
                            }
                            break;
                        }
                        lsz2++;
                    }
                    return 1;
                } else if ((ors.status == 0x01) && (ors.distance == 2)) {
                    // A state 2 binding switches to accepted when its countdown ends, stopping the
                    // sound. This call still returns 1, with the passed deadline shown unsigned.
                    if (ors.updatedTime < System.currentTimeMillis())
                        stopRingtones();
                    else
                        playIncomeSound();

                    if (ors.createdTime < System.currentTimeMillis()) {
                        ors.distance = 1;
                        stopRingtones();
                    }

                    currentState = Color.RED;
                    driverPhone = formatMillisDuration(ors.createdTime - System.currentTimeMillis());
                    lsz2 = 0;
                    while (lsz2 < orders.size()) {
                        OrderState ordp = orders.get(lsz2);
                        if (ordp.tariff.clientCode.equals(ors.address)) {
                            currentOrder = ordp;

                            Log.d("iTaxi_TMess", "Get 1 list GetTopVisible");
                            break;
                        }
                        lsz2++;
                    }
                    return 1;
                } else if (ors.status == 0x02) {
                    // A message in state 0 shows a red countdown until createdTime and returns 2.
                    // When it has expired it is hidden in the database and dropped, and the scan
                    // continues.
                    if (ors.distance == 0) {
                        if (ors.updatedTime < System.currentTimeMillis()) {
                            if (lastSoundTime < System.currentTimeMillis())
                                stopRingtones();
                        } else
                            playIncomeSound();

                        if (ors.createdTime < System.currentTimeMillis()) {
                            // Опоздавший, ну его...
                            bindings.remove(lsz);
                            lsz2 = 0;
                            while (lsz2 < activeWrappers.size()) {
                                MessageRef cm = (MessageRef) activeWrappers.get(lsz2);
                                if (cm.message.title.equals(ors.address)) {
                                    database.hideShowMessage(cm.message.title);
                                    activeWrappers.remove(lsz2);
                                    break;
                                }
                                lsz2++;
                            }
                            continue;
                        } else {
                            currentState = Color.RED;

                            driverPhone = formatMillisDuration(ors.createdTime - System.currentTimeMillis());

                            for (lsz2 = 0; lsz2 < activeWrappers.size(); lsz2++) {
                                MessageRef cm = (MessageRef) activeWrappers.get(lsz2);
                                if (cm.message.title.equals(ors.address)) {
                                    settings = cm;
                                    break;
                                }
                            }
                            return 2;
                        }
                    } else {
                        // A message in any other state shows the black clock and returns 2.
                        currentState = Color.BLACK;
                        driverPhone = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
                        if (lastSoundTime < System.currentTimeMillis())
                            stopRingtones();
                        for (lsz2 = 0; lsz2 < activeWrappers.size(); lsz2++) {
                            MessageRef cm = (MessageRef) activeWrappers.get(lsz2);
                            if (cm.message.title.equals(ors.address)) {
                                settings = cm;
                                break;
                            }
                        }
                        return 2;
                    }
                }
            }
        }
        // Reached when every binding was expired or had an unknown status.
        currentState = Color.BLACK;
        driverPhone = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());

        return 0;
    }

    /**
     * Applies a server event to an order. Events 5, 6, 7 and 12 remove the order and prepare a
     * notice message. Event 9 marks waiting as started. Events 2, 3, 4 and 11 set that status with
     * a sound. For any other event, or an unknown order, the order's binding is removed.
     */
    public final void handleOrderEvent(OrderEvent cmd) {
        OrderState2 info = null;
        // Статус заказа обновлён: бронь не трогаем
        boolean updated = false;

        int lsz = 0;
        while (lsz < orders.size()) {
            OrderState otmp = orders.get(lsz);
            if (otmp.tariff.clientCode.equals(cmd.orderId)) {
                // The order leaves the list here; the saved copy is updated by notifyChanged at
                // the end.
                if ((cmd.eventType == 5) || (cmd.eventType == 6) || (cmd.eventType == 7) || (cmd.eventType == 12)) {

                    info = new OrderState2();
                    info.title = cmd.orderId;
                    // The notice stays for 60 and sounds until a deadline 15 ahead, through
                    // addOrder.
                    info.count = 60;
                    info.priority = 15;
                    info.subtitle = bodyOrderTemplate.
                            replace("@BodyOrderTXT@", cancelMessage + otmp.tariff.messageHtml);
                    orders.remove(lsz);
                    break;
                } else if (cmd.eventType == 9) {
                    // Обновили
                    OrderData td = otmp.tariff;
                    // isPrepaid with expireTime starts the paid wait from now in getTrackState and
                    // advanceOrders.
                    td.isPrepaid = true;
                    td.expireTime = System.currentTimeMillis();

                    lastSoundTime = TimeUtil.deadlineAfter(2);
                    playStatusChangeSound();
                    updated = true;
                    break;
                } else if ((cmd.eventType == 3) || (cmd.eventType == 4) || (cmd.eventType == 2) || (cmd.eventType == 11)) {

                    // The event code becomes the order's status directly.
                    otmp.stateId = cmd.eventType;
                    otmp.tariff.statusCode = cmd.eventType;

                    playStatusChangeSound();
                    updated = true;
                    break;
                }
            }
            lsz++;
        }
        if (!updated) {
            // Уберём бронь
            lsz = 0;
            // Only a status 1 binding with the order code is removed, and only the first one
            // found.
            while (lsz < bindings.size()) {
                OrderRecord ordp = (OrderRecord) bindings.get(lsz);
                if ((ordp.status == 0x01) && (ordp.address.equals(cmd.orderId))) {
                    bindings.remove(lsz);
                    break;
                }
                lsz++;
            }

            // The notice is added after the binding is removed, so the message binding takes its
            // place.
            if (info != null)
                addOrder(info);
        }

        // Saving and a route request round run even when nothing changed.
        notifyChanged();

        ((MainActivity) context).sendUpdateListOrdersMessage();
    }

    // Сброс настроек
    public final void resetSettings() {
        // Both archive markers are reset to "0" with separate edits.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_archive_orders", "0"); // Очищаем
        editor.apply();
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sp.edit();
        editor.putString("last_finance_operation", "0"); // Очищаем
        editor.apply();

        Boolean paramDelTxtMessage = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("ParamDelTxtMessage", true);
        // Kind 2 rows in TextMsg (stored hidden messages) are deleted when ParamDelTxtMessage is
        // on, which is the default.
        if (paramDelTxtMessage) {
            database.db = database.dbHelper.getWritableDatabase();
            database.db.execSQL("DELETE FROM TextMsg WHERE TypeMsg=2 ;");
            database.db.close();
        }
    }

    /**
     * bsoList has no initializer here, so it must be assigned before this is called.
     */
    public final void loadBsoList() {
        bsoList.clear();

        try {
            // Rows are read in _id order. A row that throws is skipped, and a database error is
            // logged and leaves what was read so far.
            database.db = database.dbHelper.getReadableDatabase();
            database.db.setLockingEnabled(false);
            Cursor cursor = database.db.rawQuery("SELECT _id,ExtID,Num FROM Bso ORDER BY 1 ", new String[0]);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        NumberedItem item = new NumberedItem();
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        item.number = cursor.getInt(cursor.getColumnIndexOrThrow("ExtID"));
                        item.title = cursor.getString(cursor.getColumnIndexOrThrow("Num"));
                        bsoList.add(item);
                    } catch (SQLiteException e) {
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            database.db.close();
        } catch (SQLiteException e) {
            Log.e("iTaxi_DB", "Ошибка LoadBSO " + e.getMessage());
        }

        // The checksum comes from preferences, not from the table, so it can differ from the rows
        // loaded.
        bsoChecksum = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("BSOCheckSumm", 0);
    }

    /**
     * Clears the pay types, tariffs, control zones, rounding rules and equipment, then rebuilds
     * them from the Tariff_.xml string in the iTaxi preferences, and then merges the extra
     * documents. An empty or unparsable string is logged and leaves the lists empty without
     * merging.
     */
    public final void loadTariffs() {
        final DateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
        this.typePays.clear();
        this.routes.clear();
        this.controlZones.clear();
        this.marginRounds.clear();
        this.equipmentTypes.clear();
        Document parse;
        try {
            final DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // External entities in the stored XML resolve to nothing
            documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            parse = documentBuilder.parse(new InputSource(new StringReader(this.context.getSharedPreferences("iTaxi", Context.MODE_MULTI_PROCESS).getString("Tariff_.xml", ""))));
        }
        catch (SAXException ex2) {
            Log.e("iTaxi_TMess", "LoadTariffs SAXException e:" + ex2.getMessage());
            return;
        }
        catch (IOException ex3) {
            Log.e("iTaxi_TMess", "LoadTariffs IOException e:" + ex3.getMessage());
            return;
        }
        catch (ParserConfigurationException ex4) {
            Log.e("iTaxi_TMess", "LoadTariffs ParserConfigurationException e:" + ex4.getMessage());
            return;
        }
        parse.getDocumentElement().normalize();
        final Node documentElement = parse.getDocumentElement();
        // CheckSumm is required and must be a number; it is kept both as a number and as text.
        this.checkSum = Long.parseLong(documentElement.getAttributes().getNamedItem("CheckSumm").getNodeValue());
        this.bsoChecksumText = documentElement.getAttributes().getNamedItem("CheckSumm").getNodeValue();
        final NodeList childNodes = documentElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node item2 = childNodes.item(i);
            if (item2.getNodeName().equals("#text")) {
                continue;
            }
            if (item2.getNodeName().equals("TypePay")) {
                for (int j = 0; j < item2.getChildNodes().getLength(); ++j) {
                    final Node item3 = item2.getChildNodes().item(j);
                    if (!item3.getNodeName().equals("#text")) {
                        final TypePay o = new TypePay();
                        o.name = item3.getAttributes().getNamedItem("Name").getNodeValue();
                        item3.getAttributes().getNamedItem("ShortName").getNodeValue();
                        o.id = Integer.parseInt(item3.getAttributes().getNamedItem("ID").getNodeValue());
                        o.code = Integer.parseInt(item3.getAttributes().getNamedItem("ShowCalc").getNodeValue());
                        try {
                            o.rate = Double.parseDouble(item3.getAttributes().getNamedItem("MaxMoneyPay").getNodeValue());
                        }
                        catch (Exception ex5) {
                            o.rate = 100000.0;
                        }
                        try {
                            o.order = Integer.parseInt(item3.getAttributes().getNamedItem("is_UseCardReader").getNodeValue());
                        }
                        catch (Exception ex6) {
                            o.order = 0;
                        }
                        try {
                            o.enabled = Integer.parseInt(item3.getAttributes().getNamedItem("is_base").getNodeValue());
                            o.payId1 = Integer.parseInt(item3.getAttributes().getNamedItem("Pay_ID1").getNodeValue());
                            o.payId2 = Integer.parseInt(item3.getAttributes().getNamedItem("Pay_ID2").getNodeValue());
                            o.valueTypePayId1 = Integer.parseInt(item3.getAttributes().getNamedItem("ValueTypePay_ID1").getNodeValue());
                            o.valuePayId1 = Double.parseDouble(item3.getAttributes().getNamedItem("ValuePay_ID1").getNodeValue());
                        }
                        catch (Exception ex7) {}
                        try {
                            Integer.parseInt(item3.getAttributes().getNamedItem("is_BCO").getNodeValue());
                        }
                        catch (Exception ex8) {}
                        // Unlike the merge step, pay types are not checked for duplicate ids here.
                        this.typePays.add(o);
                    }
                }
            }
            if (item2.getNodeName().equals("Tariffs")) {
                for (int k = 0; k < item2.getChildNodes().getLength(); ++k) {
                    final Node item4 = item2.getChildNodes().item(k);
                    if (!item4.getNodeName().equals("#text")) {
                        final Tariff o2 = new Tariff();
                        o2.addons = new ArrayList<FixMoney>();
                        o2.checkpoints = new ArrayList<TimeMoney>();
                        o2.segments = new ArrayList<DistMoney>();
                        o2.blocks = new ArrayList<OptEquip>();
                        o2.alerts = new ArrayList<ItemData>();
                        o2.extras = new ArrayList<ZoneCost>();
                        o2.name = item4.getAttributes().getNamedItem("Name").getNodeValue();
                        o2.code = item4.getAttributes().getNamedItem("ID").getNodeValue();
                        // The required tariff attributes and the FixMoney, TimeMoney, DistMoney
                        // and OptEquip layouts match the merge step in afterTariffsLoaded.
                        o2.flags2 = Integer.parseInt(item4.getAttributes().getNamedItem("TimeStartIsDial").getNodeValue());
                        o2.flags = Integer.parseInt(item4.getAttributes().getNamedItem("TimeStartIsDialShort").getNodeValue());
                        o2.state = Integer.parseInt(item4.getAttributes().getNamedItem("IsBoard").getNodeValue());
                        try {
                            o2.marginRoundId = Integer.parseInt(item4.getAttributes().getNamedItem("MarginRound_ID").getNodeValue());
                        }
                        catch (Exception ex) {
                            o2.marginRoundId = 0;
                        }
                        try {
                            o2.note = item4.getAttributes().getNamedItem("CO").getNodeValue();
                        }
                        catch (Exception ex9) {}
                        for (int l = 0; l < item4.getChildNodes().getLength(); ++l) {
                            if (!item4.getChildNodes().item(l).getNodeName().equals("#text")) {
                                if (item4.getChildNodes().item(l).getAttributes().getNamedItem("Name").getNodeValue().equals("FixMoney")) {
                                    final FixMoney e = new FixMoney();
                                    e.money = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("Money").getNodeValue());
                                    try {
                                        // Fixed items use a 2011 prefix and the others 2001; only
                                        // the hour and minute are kept.
                                        final Date parse2 = simpleDateFormat.parse("01.01.2011 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("StartTime").getNodeValue());
                                        e.startMillis = parse2.getTime();
                                    }
                                    catch (ParseException ex10) {}
                                    try {
                                        final Date parse3 = simpleDateFormat.parse("01.01.2011 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("EndTime").getNodeValue());
                                        e.endMillis = parse3.getTime();
                                    }
                                    catch (ParseException ex11) {}
                                    e.startSec = minutesOfDay(e.startMillis);
                                    e.endSec = minutesOfDay(e.endMillis);
                                    Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ID").getNodeValue());
                                    e.kind = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("FlagActive").getNodeValue());
                                    e.caption = item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                    try {
                                        e.typePayId = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("TypePay_ID").getNodeValue());
                                    }
                                    catch (Exception ex12) {
                                        e.typePayId = 0;
                                    }
                                    o2.addons.add(e);
                                }
                                if (item4.getChildNodes().item(l).getAttributes().getNamedItem("Name").getNodeValue().equals("TimeMoney")) {
                                    final TimeMoney e2 = new TimeMoney();
                                    e2.minuteCost = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("MinuteCost").getNodeValue());
                                    e2.startMinute = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("StartMinute").getNodeValue());
                                    try {
                                        final Date parse4 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("StartTime").getNodeValue());
                                        e2.startMillis = parse4.getTime();
                                    }
                                    catch (ParseException ex13) {}
                                    try {
                                        final Date parse5 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("EndTime").getNodeValue());
                                        e2.endMillis = parse5.getTime();
                                    }
                                    catch (ParseException ex14) {}
                                    e2.startSec = minutesOfDay(e2.startMillis);
                                    e2.endSec = minutesOfDay(e2.endMillis);
                                    e2.flagActive = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("FlagActive").getNodeValue());
                                    e2.minuteLen = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("MinuteLen").getNodeValue());
                                    e2.zoneIn = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ZoneIn_ID").getNodeValue());
                                    e2.zoneNotIn = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ZoneNotIn_ID").getNodeValue());
                                    e2.id = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ID").getNodeValue());
                                    e2.useNotGps = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("UseNotGPS").getNodeValue());
                                    e2.marginRoundId = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginRound_ID").getNodeValue());
                                    e2.name = item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                    try {
                                        e2.marginRoundMoneyId = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginRoundMoney_ID").getNodeValue());
                                    }
                                    catch (Exception ex15) {
                                        e2.marginRoundMoneyId = 0;
                                    }
                                    o2.checkpoints.add(e2);
                                }
                                if (item4.getChildNodes().item(l).getAttributes().getNamedItem("Name").getNodeValue().equals("DistMoney")) {
                                    final DistMoney e3 = new DistMoney();
                                    e3.distance = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("Money").getNodeValue());
                                    try {
                                        final Date parse6 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("StartTime").getNodeValue());
                                        e3.startMillis = parse6.getTime();
                                    }
                                    catch (ParseException ex16) {}
                                    try {
                                        final Date parse7 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("EndTime").getNodeValue());
                                        e3.endMillis = parse7.getTime();
                                    }
                                    catch (ParseException ex17) {}
                                    e3.startSec = minutesOfDay(e3.startMillis);
                                    e3.endSec = minutesOfDay(e3.endMillis);
                                    e3.flagActive = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("FlagActive").getNodeValue());
                                    e3.minuteStart = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("MinuteStart").getNodeValue());
                                    e3.runLen = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("RunLen").getNodeValue());
                                    e3.runStart = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("RunStart").getNodeValue());
                                    e3.zoneIn = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ZoneIn_ID").getNodeValue());
                                    e3.zoneNotIn = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ZoneNotIn_ID").getNodeValue());
                                    e3.type = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ID").getNodeValue());
                                    e3.paramStartOnlyZone = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ParamStartOnlyZone").getNodeValue());
                                    e3.marginRoundId = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginRound_ID").getNodeValue());
                                    e3.name = item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                    try {
                                        e3.marginRoundMoneyId = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginRoundMoney_ID").getNodeValue());
                                    }
                                    catch (Exception ex18) {
                                        e3.marginRoundMoneyId = 0;
                                    }
                                    o2.segments.add(e3);
                                }
                                if (item4.getChildNodes().item(l).getAttributes().getNamedItem("Name").getNodeValue().equals("OptEquip")) {
                                    final OptEquip e4 = new OptEquip();
                                    e4.items = new ArrayList<TaxiOrder>();
                                    Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ID").getNodeValue());
                                    item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                    e4.sope = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("SOPE").getNodeValue());
                                    try {
                                        final Date parse8 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("StartTime").getNodeValue());
                                        e4.id = minutesOfDay(parse8.getTime());
                                    }
                                    catch (ParseException ex19) {}
                                    try {
                                        final Date parse9 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("EndTime").getNodeValue());
                                        e4.endTime = minutesOfDay(parse9.getTime());
                                    }
                                    catch (ParseException ex20) {}
                                    for (int n = 0; n < item4.getChildNodes().item(l).getChildNodes().getLength(); ++n) {
                                        if (!item4.getChildNodes().item(l).getChildNodes().item(n).getNodeName().equals("#text")) {
                                            final TaxiOrder e5 = new TaxiOrder();
                                            e5.orderId = Integer.parseInt(item4.getChildNodes().item(l).getChildNodes().item(n).getAttributes().getNamedItem("ID").getNodeValue());
                                            e5.latitude = Double.parseDouble(item4.getChildNodes().item(l).getChildNodes().item(n).getAttributes().getNamedItem("M").getNodeValue());
                                            e5.longitude = Double.parseDouble(item4.getChildNodes().item(l).getChildNodes().item(n).getAttributes().getNamedItem("P").getNodeValue());
                                            try {
                                                e5.quantity = Integer.parseInt(item4.getChildNodes().item(l).getChildNodes().item(n).getAttributes().getNamedItem("DA").getNodeValue());
                                            }
                                            catch (Exception ex21) {
                                                e5.quantity = 1;
                                            }
                                            try {
                                                e5.status = Integer.parseInt(item4.getChildNodes().item(l).getChildNodes().item(n).getAttributes().getNamedItem("AE").getNodeValue());
                                            }
                                            catch (Exception ex22) {
                                                e5.status = 0;
                                            }
                                            e4.items.add(e5);
                                        }
                                    }
                                    o2.blocks.add(e4);
                                }
                                // Text nodes among the TTP children are skipped here, so
                                // whitespace in the XML is harmless.
                                if (item4.getChildNodes().item(l).getAttributes().getNamedItem("Name").getNodeValue().equals("TTP")) {
                                    for (int n2 = 0; n2 < item4.getChildNodes().item(l).getChildNodes().getLength(); ++n2) {
                                        if (item4.getChildNodes().item(l).getChildNodes().item(n2).getNodeName().equals("#text")) continue;
                                        final ItemData e6 = new ItemData();
                                        e6.id = Integer.parseInt(item4.getChildNodes().item(l).getChildNodes().item(n2).getAttributes().getNamedItem("TP_ID").getNodeValue());
                                        o2.alerts.add(e6);
                                    }
                                }
                                try {
                                    if (item4.getChildNodes().item(l).getAttributes().getNamedItem("Name").getNodeValue().equals("ZoneCost")) {
                                        final ZoneCost e7 = new ZoneCost();
                                        e7.waypoints = new ArrayList<GeoPoint>();
                                        e7.caption = item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                        e7.flagActive = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("FlagActive").getNodeValue());
                                        e7.kind = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ID").getNodeValue());
                                        try {
                                            final Date parse10 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("StartTime").getNodeValue());
                                            e7.startMinute = minutesOfDay(parse10.getTime());
                                        }
                                        catch (ParseException ex23) {}
                                        try {
                                            final Date parse11 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("EndTime").getNodeValue());
                                            e7.endMinute = minutesOfDay(parse11.getTime());
                                        }
                                        catch (ParseException ex24) {}
                                        for (int n3 = 0; n3 < item4.getChildNodes().item(l).getChildNodes().getLength(); ++n3) {
                                            if (item4.getChildNodes().item(l).getChildNodes().item(n3).getNodeName().equals("#text")) continue;
                                            final GeoPoint e8 = new GeoPoint();
                                            Integer.parseInt(item4.getChildNodes().item(l).getChildNodes().item(n3).getAttributes().getNamedItem("ID").getNodeValue());
                                            e8.order = Integer.parseInt(item4.getChildNodes().item(l).getChildNodes().item(n3).getAttributes().getNamedItem("Z_ID").getNodeValue());
                                            e8.lat = Double.parseDouble(item4.getChildNodes().item(l).getChildNodes().item(n3).getAttributes().getNamedItem("P1").getNodeValue());
                                            e8.longitude = Double.parseDouble(item4.getChildNodes().item(l).getChildNodes().item(n3).getAttributes().getNamedItem("P2").getNodeValue());
                                            e8.distance = Double.parseDouble(item4.getChildNodes().item(l).getChildNodes().item(n3).getAttributes().getNamedItem("P3").getNodeValue());
                                            final NamedNodeMap attributes = item4.getChildNodes().item(l).getChildNodes().item(n3).getAttributes();
                                            try {
                                                e8.marginRoundId = Integer.parseInt(attributes.getNamedItem("MarginRound_ID").getNodeValue());
                                            }
                                            catch (Exception ex25) {
                                                e8.marginRoundId = 0;
                                            }
                                            e7.waypoints.add(e8);
                                        }
                                        o2.extras.add(e7);
                                    }
                                }
                                // a malformed zone entry is left out of the tariff
                                catch (Exception ex2) {}
                            }
                        }
                        // Tariffs from this document are appended, so merged tariffs inserted at
                        // the front take precedence.
                        this.routes.add(o2);
                    }
                }
            }
            if (item2.getNodeName().equals("ControlZone")) {
                for (int n4 = 0; n4 < item2.getChildNodes().getLength(); ++n4) {
                    final Node item5 = item2.getChildNodes().item(n4);
                    if (!item5.getNodeName().equals("#text")) {
                        final ControlZone o3 = new ControlZone();
                        o3.id = Integer.parseInt(item5.getAttributes().getNamedItem("ID").getNodeValue());
                        o3.name = item5.getAttributes().getNamedItem("Name").getNodeValue();
                        final char[] decodeBinData = SettingsStore.decodeBinData(item5.getAttributes().getNamedItem("BinData").getNodeValue());
                        o3.xs = new double[decodeBinData.length / 8];
                        o3.ys = new double[decodeBinData.length / 8];
                        // Same vertex steps as in afterTariffsLoaded, one vertex per 8 decoded
                        // chars.
                        for (int n5 = 0; n5 < decodeBinData.length / 8; ++n5) {
                            o3.xs[n5] = decodeBinData[n5 * 8];
                            o3.ys[n5] = decodeBinData[4 + n5 * 8];
                            decodeBinData[n5 * 8] = (char)0;
                            decodeBinData[4 + n5 * 8] = (char)0;
                            final char c = decodeBinData[n5 * 8];
                            decodeBinData[n5 * 8] = decodeBinData[3 + n5 * 8];
                            decodeBinData[3 + n5 * 8] = c;
                            final char c2 = decodeBinData[1 + n5 * 8];
                            decodeBinData[1 + n5 * 8] = decodeBinData[2 + n5 * 8];
                            decodeBinData[2 + n5 * 8] = c2;
                            final char c3 = decodeBinData[4 + n5 * 8];
                            decodeBinData[4 + n5 * 8] = decodeBinData[7 + n5 * 8];
                            decodeBinData[7 + n5 * 8] = c3;
                            final char c4 = decodeBinData[5 + n5 * 8];
                            decodeBinData[5 + n5 * 8] = decodeBinData[6 + n5 * 8];
                            decodeBinData[6 + n5 * 8] = c4;
                            final double[] xs = o3.xs;
                            xs[n5] += this.soundPool.calculateCrc(decodeBinData, n5 * 8) / 10000000.0;
                            final double[] ys = o3.ys;
                            ys[n5] += this.soundPool.calculateCrc(decodeBinData, 4 + n5 * 8) / 10000000.0;
                        }
                        this.controlZones.add(o3);
                    }
                }
            }
            if (item2.getNodeName().equals("MarginRound")) {
                for (int n6 = 0; n6 < item2.getChildNodes().getLength(); ++n6) {
                    final Node item6 = item2.getChildNodes().item(n6);
                    if (!item2.getChildNodes().item(n6).getNodeName().equals("#text")) {
                        final MarginRound o4 = new MarginRound();
                        o4.id = Integer.parseInt(item6.getAttributes().getNamedItem("ID").getNodeValue());
                        item6.getAttributes().getNamedItem("Name").getNodeValue();
                        o4.limit = Integer.parseInt(item6.getAttributes().getNamedItem("TypeRound").getNodeValue());
                        o4.param = Double.parseDouble(item6.getAttributes().getNamedItem("Param").getNodeValue());
                        this.marginRounds.add(o4);
                    }
                }
            }
            if (item2.getNodeName().equals("Opt_Equipment")) {
                for (int n7 = 0; n7 < item2.getChildNodes().getLength(); ++n7) {
                    final Node item7 = item2.getChildNodes().item(n7);
                    if (!item2.getChildNodes().item(n7).getNodeName().equals("#text")) {
                        final TaxiOrder e9 = new TaxiOrder();
                        e9.orderId = Integer.parseInt(item7.getAttributes().getNamedItem("ID").getNodeValue());
                        e9.orderName = item7.getAttributes().getNamedItem("Name").getNodeValue();
                        this.equipmentTypes.add(e9);
                    }
                }
            }
        }
        Log.d("iTaxi_TMess", "LoadTariffs Reload");
        // The merge runs only after a successful parse, so the merged tariffs go in front of
        // these.
        afterTariffsLoaded();
    }

    /**
     * Rebuilds the status display table from configuration 1. An empty configuration keeps the
     * current table; a parse failure leaves it empty, since it was cleared first.
     */
    public final void loadStatusesXml() {
        String xml = this.database.getConfig(1);
        if (!xml.equals("")) {
            this.items.clear();
            Document doc = null;
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            } catch (SAXException e) {
                Log.e("iTaxi_TMess", new StringBuilder("LoadXMLStatus - Ошибка SAXException ").append(e.getMessage()).toString());
            } catch (IOException e) {
                Log.e("iTaxi_TMess", "LoadXMLStatus - Ошибка IOException " + e.getMessage());
            } catch (ParserConfigurationException e) {
                Log.e("iTaxi_TMess", "LoadXMLStatus - Ошибка ParserConfigurationException " + e.getMessage());
            }
            if (doc == null) {
                return;
            }
            Element root = doc.getDocumentElement();
            NodeList nodes = root.getChildNodes();
            int item = 0;
            while (item < nodes.getLength()) {
                Node entry = nodes.item(item);
                String name = entry.getNodeName();
                // Each status element needs ID, Name and ico; a missing one throws to the caller.
                if (name.equals("status")) {
                    StatusItem statusItem = new StatusItem();
                    statusItem.code = Integer.parseInt(entry.getAttributes().getNamedItem("ID").getNodeValue());
                    statusItem.text = entry.getAttributes().getNamedItem("Name").getNodeValue();
                    statusItem.hint = entry.getAttributes().getNamedItem("ico").getNodeValue();
                    this.items.add(statusItem);
                }
                item++;
            }
        }
    }

    /**
     * Replaces the BSO list with the bso elements, rewrites the whole Bso table and stores the
     * checksum. The table is cleared before the inserts, so a failed insert leaves that entry
     * missing from the table.
     */
    public final void saveBsoXml(Element root, int sum) {
        NodeList nodes = root.getChildNodes();
        this.bsoList.clear();
        for (int item = 0; item < nodes.getLength(); item++) {
            Node entry = nodes.item(item);
            String name = entry.getNodeName();
            if (name.equals("bso")) {
                NumberedItem bso = new NumberedItem();
                bso.number = Integer.parseInt(entry.getAttributes().getNamedItem("ID").getNodeValue());
                try {
                    // A bso element without num keeps the item's default title and is still
                    // stored.
                    bso.title = entry.getAttributes().getNamedItem("num").getNodeValue();
                } catch (Exception e) {
                }
                this.bsoList.add(bso);
            }
        }

        BsoDao clearDatabase = this.database;
        (clearDatabase.db = clearDatabase.dbHelper.getWritableDatabase()).execSQL("DELETE FROM Bso ;");
        clearDatabase.db.close();

        // Each insert opens and closes its own database handle.
        for (int item = 0; item < this.bsoList.size(); item++) {
            NumberedItem bso = (NumberedItem) this.bsoList.get(item);
            BsoDao insertDatabase = this.database;
            int extId = bso.number;
            String num = bso.title;
            try {
                insertDatabase.db = insertDatabase.dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ExtID", Integer.valueOf(extId));
                values.put("Num", num);
                insertDatabase.db.insert("Bso", null, values);
                insertDatabase.db.close();
            } catch (SQLiteException e) {
                Log.e("iTaxi_DB", "Ошибка " + e.getMessage());
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putInt("BSOCheckSumm", sum).apply();
        this.bsoChecksum = sum;
        PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Rebuilds the transition rules from configuration 2. The list is cleared even when the
     * configuration is empty, unlike loadStatusesXml.
     */
    public final void loadStatusRulesXml() {
        String xml = this.database.getConfig(2);
        this.pendingItems.clear();
        if (!xml.equals("")) {
            Document doc = null;
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            } catch (SAXException e) {
                Log.e("iTaxi_TMess", new StringBuilder("LoadXMLStatusToStatus - Ошибка SAXException ").append(e.getMessage()).toString());
            } catch (IOException e) {
                Log.e("iTaxi_TMess", "LoadXMLStatusToStatus - Ошибка IOException " + e.getMessage());
            } catch (ParserConfigurationException e) {
                Log.e("iTaxi_TMess", "LoadXMLStatusToStatus - Ошибка ParserConfigurationException " + e.getMessage());
            }
            if (doc == null) {
                return;
            }
            Element root = doc.getDocumentElement();
            NodeList nodes = root.getChildNodes();
            int item = 0;
            while (item < nodes.getLength()) {
                Node entry = nodes.item(item);
                String name = entry.getNodeName();
                // Each item element needs main_stat, to_stat1 and to_stat2 as whole numbers.
                if (name.equals("item")) {
                    MsgRef rule = new MsgRef();
                    rule.index = Integer.parseInt(entry.getAttributes().getNamedItem("main_stat").getNodeValue());
                    rule.first = Integer.parseInt(entry.getAttributes().getNamedItem("to_stat1").getNodeValue());
                    rule.last = Integer.parseInt(entry.getAttributes().getNamedItem("to_stat2").getNodeValue());
                    this.pendingItems.add(rule);
                }
                item++;
            }
        }
    }

    /**
     * Rebuilds zoneList from Zone elements and stamps lastCheckTime. The FareDetails fields are
     * reused: minPrice holds ID, discount NumQueue, maxPrice ActivCar, currency item1, comment
     * item2 and note Z_Name.
     */
    public final void loadZonesXml(Element root) {
        NodeList nodes = root.getChildNodes();
        System.currentTimeMillis();
        this.lastCheckTime = System.currentTimeMillis();
        this.zoneList.clear();
        for (int item = 0; item < nodes.getLength(); item++) {
            Node entry = nodes.item(item);
            String name = entry.getNodeName();
            if (name.equals("Zone")) {
                FareDetails fare = new FareDetails();
                fare.minPrice = Integer.parseInt(entry.getAttributes().getNamedItem("ID").getNodeValue());
                try {
                    fare.discount = Integer.parseInt(entry.getAttributes().getNamedItem("NumQueue").getNodeValue());
                } catch (Exception e) {
                }
                try {
                    Integer.parseInt(entry.getAttributes().getNamedItem("Orders").getNodeValue());
                } catch (Exception e) {
                }
                // ActivCar, item1, item2 and Z_Name are required; only NumQueue and Orders may be
                // missing.
                fare.maxPrice = Integer.parseInt(entry.getAttributes().getNamedItem("ActivCar").getNodeValue());
                fare.currency = entry.getAttributes().getNamedItem("item1").getNodeValue();
                fare.comment = entry.getAttributes().getNamedItem("item2").getNodeValue();
                fare.note = entry.getAttributes().getNamedItem("Z_Name").getNodeValue();
                this.zoneList.add(fare);
            }
        }
    }

    /**
     * JSON form of parseOrders. An invalid array returns false and leaves orders2 as it was. An
     * entry that throws is skipped, and the rest still replace the list.
     */
    public final boolean parseOrdersJson(String json) {
        JSONArray arr = null;
        try {
            arr = new JSONArray(json);
        } catch (Exception e) {
        }
        if (arr == null) {
            return false;
        }
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        System.currentTimeMillis();
        this.lastOrderUpdate = System.currentTimeMillis();
        Boolean newOrder = Boolean.FALSE;
        this.aux.clear();
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = arr.getJSONObject(i);
                Order entry = new Order();
                entry.title = obj.getString("ID");
                entry.zoneOwner = obj.getString("OrderInfo");
                try {
                    entry.zoneLabel = obj.getString("Comment");
                } catch (Exception e2) {
                }
                entry.count = obj.getInt("NearestTime");
                try {
                    entry.timeStamp = sdf.parse(obj.getString("TimePodachi")).getTime();
                } catch (DOMException | ParseException e) {
                    e.printStackTrace();
                }
                entry.posLeft = Float.parseFloat(obj.getString("Lat"));
                entry.posTop = Float.parseFloat(obj.getString("Long"));
                entry.updatedAt = 0L;
                try {
                    entry.zoneNote = obj.getString("short_info_param1");
                } catch (Exception e3) {
                }
                try {
                    entry.zoneColor = obj.getString("short_info_param2");
                } catch (Exception e5) {
                }
                try {
                    entry.zoneStatus = obj.getString("short_info_param3");
                } catch (Exception e6) {
                }
                try {
                    entry.rowText = obj.getString("name_client");
                } catch (Exception e8) {
                }
                try {
                    entry.rowSubtext = obj.getString("url");
                } catch (Exception e9) {
                }
                try {
                    entry.mapUrl = obj.getString("good_order");
                } catch (Exception e10) {
                }
                try {
                    entry.mapTitle = obj.getString("bad_order");
                } catch (Exception e11) {
                }
                try {
                    entry.mapKey = obj.getString("end_order");
                } catch (Exception e12) {
                }
                try {
                    obj.getString("sys_name_pay");
                } catch (Exception e13) {
                }
                try {
                    entry.zoneId = obj.getInt("backcolor_param1");
                } catch (Exception e14) {
                }
                try {
                    entry.zoneIndex = obj.getInt("backcolor_param2");
                } catch (Exception e15) {
                }
                try {
                    entry.zoneRank = obj.getInt("backcolor_param3");
                } catch (Exception e16) {
                }
                try {
                    entry.menuIndex = obj.getInt("backcolor_dop_comment1");
                } catch (Exception e17) {
                }
                try {
                    entry.menuId = obj.getInt("backcolor_dop_comment2");
                } catch (Exception e18) {
                }
                try {
                    entry.mapNote = obj.getString("add_dop_comment1");
                } catch (Exception e19) {
                }
                try {
                    entry.mapLabel = obj.getString("add_dop_comment2");
                } catch (Exception e20) {
                }
                // Without is_disable the Order default stays, unlike the XML parser, which uses 1.
                try {
                    entry.zoneFlags = obj.getInt("is_disable");
                } catch (Exception e21) {
                }
                try {
                    entry.zoneLevel = obj.getInt("multi_addr");
                } catch (Exception e22) {
                }
                try {
                    entry.menuText = obj.getString("add_dop_comment2_1");
                } catch (Exception e23) {
                }
                try {
                    entry.menuHint = obj.getString("add_dop_comment2_2");
                } catch (Exception e24) {
                }
                // A known row keeps its stored route values. A new row sets the result only when
                // is_disable is 0.
                Order existingOrder = findContact(entry.title);
                if (existingOrder == null && entry.zoneFlags == 0) {
                    newOrder = Boolean.TRUE;
                } else if (existingOrder != null) {
                    // keep route data already computed for a known order
                    entry.updatedAt = existingOrder.updatedAt;
                    entry.longitude = existingOrder.longitude;
                    entry.latitude = existingOrder.latitude;
                    entry.createdAt = existingOrder.createdAt;
                }
                this.aux.add(entry);
            } catch (Exception e26) {
            }
        }
        for (int h = 0; h < this.aux.size(); h++) {
            Order match = findRouteByCode(((Order) this.aux.get(h)).title);
            if (match != null) {
                ((Order) this.aux.get(h)).rowIcon = match.rowIcon;
                ((Order) this.aux.get(h)).rowCount = match.rowCount;
            }
        }
        for (int q = 0; q < this.orders2.size(); q++) {
            this.orders2.set(q, null);
        }
        if (this.orders2.size() > 0) {
            this.orders2.clear();
        }
        this.orders2.addAll(this.aux);
        for (int h = 0; h < this.aux.size(); h++) {
            this.aux.set(h, null);
        }
        if (this.aux.size() > 0) {
            this.aux.clear();
        }
        // insert a separator before the first order without a nearest time
        for (int h = 0; h < this.orders2.size(); h++) {
            if (((Order) this.orders2.get(h)).count == 0) {
                Order separator = new Order();
                separator.pageSize = 2;
                this.orders2.add(h, separator);
                break;
            }
        }
        // As in parseOrders, a new list starts a route request round at once.
        sendOrderRequests();
        return newOrder;
    }

    /**
     * Removes history items of the order whose cost is 0. The order must be loaded; an unknown
     * code throws.
     */
    public final void removeEmptyItems(String orderId) {
        OrderState target = findOrderById(orderId);
        int h = 0;
        // The index stays put after a removal so the item moved into slot h is checked next.
        while (h < target.tariff.history.size()) {
            TaxiOrder item = (TaxiOrder) target.tariff.history.get(h);
            Log.d("iTaxi_TMess", new StringBuilder("Удаление ").append(item.orderName).toString());
            if (item.cost == 0) {
                target.tariff.history.remove(h);
                Log.d("iTaxi_TMess", "OK");
                continue;
            }
            h++;
        }
    }

    /**
     * Rounds away from zero at three decimals. For example, 18.3001 gives 18.301 and -1.0001 gives
     * -1.001.
     */
    public static double roundTo3(double value) {
        return BigDecimal.valueOf(value).setScale(3, BigDecimal.ROUND_UP).doubleValue();
    }

    /**
     * Returns the interval's magnitude, but replaces anything above 100000 ms with 1000. For
     * example, -2500 gives 2500, while 150000 gives 1000, so a long gap between location steps
     * adds only one second.
     */
    public static long limitDelta(long delta) {
        long abs = Math.abs(delta);
        return abs > 100000L ? 1000L : abs;
    }

	// Ellipsoidal distance in meters between two coordinates given in degrees
	public static double getDistance(double lat1, double lon1, double lat2, double lon2)
	{
		// Equal points give 0 at once.
		if (lat1 == lat2 && lon1 == lon2)
		{
			return 0.0;
		}
		// 0.017453 turns degrees into radians.
		double deltaLon = (lon1 - lon2) * 0.017453;
		double deltaLat = (lat1 - lat2) * 0.017453;
		if (deltaLon == 0.0 && deltaLat == 0.0)
		{
			return 0.0;
		}
		// The curvature radii are taken at the mean latitude of the two points.
		double midLat = (lat1 + lat2) / 2.0 * 0.017453;
		double meridianRadius = 6.335151566466321E06 / Math.pow(1.0 - Math.pow(Math.sin(midLat), 2.0) * 0.006739496742337, 1.5);
		double sinMidLat = Math.sin(midLat);
		double normalRadius = 6.378137E06 / Math.sqrt(1.0 - Math.sin(midLat) * sinMidLat * 0.006739496742337);
		double sinHalfLat = Math.pow(Math.sin(deltaLat / 2.0), 2.0);
		double lat2Rad = lat2 * 0.017453;
		double cosLat2 = Math.cos(lat2Rad);
		double cosProduct = Math.cos(0.017453 * lat1) * cosLat2;
		// The central angle comes from the haversine form of the two points.
		double angle = Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLon / 2.0), 2.0) * cosProduct + sinHalfLat)) * 2.0;
		double cosLat2Again = Math.cos(lat2Rad);
		// The azimuth weighs the two radii; the earlier checks keep the angle from being zero
		// here.
		double azimuth = Math.asin(Math.sin(deltaLon) * cosLat2Again * 1.0 / Math.sin(angle));
		double azimuthTerm = Math.pow(Math.sin(azimuth), 2.0) * meridianRadius;
		return meridianRadius * normalRadius / (Math.pow(Math.cos(azimuth), 2.0) * normalRadius + azimuthTerm) * angle;
	}

	/**
	 * Resumes at counter and returns the next distance rule without zones whose window covers the
	 * given minute of day, saving its index. A window that starts after it ends wraps past
	 * midnight. Returns null at the end of the list.
	 */
	public final DistMoney findRouteSegment(Tariff tariff, int i)
	{
		for (int k = counter; k < tariff.segments.size(); k++)
		{
			counter = k;
			DistMoney distMoney = tariff.segments.get(k);
			if (distMoney.startSec < distMoney.endSec)
			{
				if (distMoney.startSec <= i && distMoney.endSec >= i && distMoney.zoneIn == 0 && distMoney.zoneNotIn == 0)
				{
					return distMoney;
				}
			} else if ((distMoney.startSec <= i || distMoney.endSec >= i) && distMoney.zoneIn == 0 && distMoney.zoneNotIn == 0)
			{
				return distMoney;
			}
		}
		return null;
	}

	/**
	 * Local hour times 60 plus the minute; for example, 14:35 gives 875. Seconds are dropped.
	 */
	public static int minutesOfDay(long time)
	{
		Date date = new Date(time);
		return date.getHours() * 60 + date.getMinutes();
	}

	/**
	 * Rounds toward negative infinity at two decimals. For example, 12.349 gives 12.34 and -0.001
	 * gives -0.01.
	 */
	public static double roundToCents(double value)
	{
		return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_FLOOR).doubleValue();
	}

	/**
	 * Removes only the first offered row with this title.
	 */
	public final void removeContact(String s)
	{
		for (int i = 0; i < orders2.size(); i++)
		{
			if (((Order) orders2.get(i)).title.equals(s))
			{
				orders2.remove(i);
				return;
			}
		}

	}

	/**
	 * Replaces an order's chat records. XML with <mdv> gives one record per child, with who, the
	 * text and id plus optional time_msg and user_name. Any other input is read as JSON with
	 * result, err_txt, cmd, orderid and an items array. Errors are logged, and an unknown order is
	 * left alone.
	 */
	public final void refreshChat(String s)
	{
		String logTag = "iTaxi_RefreshChat";
		try
		{
			if (s.indexOf("<mdv") != -1)
			{
				InputSource inputsource = new InputSource();
				inputsource.setCharacterStream(new StringReader(s));
				Document document;
				try
				{
					document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputsource);
				} catch (SAXException e)
				{
					e.printStackTrace();
					Log.d(logTag, "Err XML: " + s);
					return;
				} catch (IOException e)
				{
					e.printStackTrace();
					Log.d(logTag, "ErrXML2 " + s);
					return;
				} catch (ParserConfigurationException e)
				{
					e.printStackTrace();
					Log.d(logTag, "ErrXML3 " + s);
					return;
				}
				Element root = document.getDocumentElement();
				NodeList nodelist = root.getChildNodes();
				// The order comes from the root's orderid attribute, and its records are cleared
				// before the children are read.
				OrderState orderEntry = findOrderById(root.getAttribute("orderid"));
				if (orderEntry != null)
				{
					orderEntry.tariff.options.clear();
					for (int i = 0; i < nodelist.getLength(); i++)
					{
						Node node = nodelist.item(i);
						StatusRecord statusRecord = new StatusRecord(Boolean.parseBoolean(node
								.getAttributes().getNamedItem("who").getNodeValue()), node
								.getTextContent(), Long.parseLong(node.getAttributes()
								.getNamedItem("id").getNodeValue()));
						try
						{
							statusRecord.label = node.getAttributes().getNamedItem("time_msg").getNodeValue();
						} catch (Exception e)
						{
						}
						try
						{
							statusRecord.token = node.getAttributes().getNamedItem("user_name").getNodeValue();
						} catch (Exception e)
						{
						}
						orderEntry.tariff.options.add(statusRecord);
					}

				}
			} else
			{
				// result, err_txt and cmd must be present even though their values are not kept.
				JSONObject jsonobject = new JSONObject(s);
				jsonobject.getString("result");
				jsonobject.getString("err_txt");
				jsonobject.getString("cmd");
				OrderState orderEntry = findOrderById(jsonobject.getString("orderid"));
				if (orderEntry != null)
				{
					orderEntry.tariff.options.clear();
					JSONArray jsonarray = new JSONArray(jsonobject.getString("items"));
					for (int j = 0; j < jsonarray.length(); j++)
					{
						JSONObject item = jsonarray.getJSONObject(j);
						StatusRecord record = new StatusRecord(item.getBoolean("who"), item.getString("msg"), Long.parseLong(item.getString("id")));
						record.label = item.getString("time_msg");
						record.token = item.getString("user_name");
						try
						{
							orderEntry.tariff.options.add(record);
						} catch (Exception e)
						{
						}
					}

				}
			}
		} catch (Exception exception)
		{
			exception.printStackTrace();
			Log.e(logTag, "Err4 " + s);
		}
	}

	/**
	 * Removes the order's binding and the stored orders with this code, then deletes the tariff
	 * row of the last removed order and the order row, re-sorts and redraws.
	 */
	public final void removeOrder(String s)
	{
		for (int i = 0; i < bindings.size(); i++)
		{
			OrderRecord orderRecord = (OrderRecord) bindings.get(i);
			if (orderRecord.address.equals(s))
			{
				bindings.remove(i);
				break;
			}
		}
		String s1 = "";
		for (int k = 0; k < orders.size(); k++)
		{
			OrderState orderEntry = orders.get(k);
			if (!orderEntry.tariff.clientCode.equals(s))
				continue;
			s1 = orderEntry.tariff.comment;
			orders.remove(k);
		}

		// The list is re-sorted by creation time after the removal.
		sortOrders();
		if (s1 != "")
		{
			database.deleteTariff(s1);
		}
		database.deleteOrder(s);
		((MainActivity) context).sendUpdateListOrdersMessage();
	}

	/**
	 * Removes the binding and deletes the order row whatever the status, but removes the in-memory
	 * order only when it is still offered (status 8).
	 */
	public final void removeCompletedOrder(String s)
	{
		for (int i = 0; i < bindings.size(); i++)
		{
			OrderRecord orderRecord = (OrderRecord) bindings.get(i);
			if (orderRecord.address.equals(s))
			{
				bindings.remove(i);
				break;
			}
		}
		for (int k = 0; k < orders.size(); k++)
		{
			OrderState orderEntry = orders.get(k);
			if (!orderEntry.tariff.clientCode.equals(s) || orderEntry.tariff.statusCode != 8)
				continue;
			orders.remove(k);
		}

		sortOrders();
		database.deleteOrder(s);
		((MainActivity) context).sendUpdateListOrdersMessage();
	}

	/**
	 * Each change starts a route request round and saves the whole order list.
	 */
	public final void notifyChanged()
	{
		sendOrderRequests();
		database.saveOrders(orders);
	}

	/**
	 * Resumes at counter and returns the next equipment block whose window covers the given
	 * minute, saving its index; a window that starts after it ends wraps past midnight.
	 */
	public final OptEquip findSegment(Tariff tarif, int i)
	{
		int k = counter;
		do
		{
			if (k >= tarif.blocks.size())
			{
				return null;
			}
			counter = k;
			OptEquip optequip = tarif.blocks.get(k);
			if (optequip.id < optequip.endTime)
			{
				if (optequip.id <= i && optequip.endTime >= i)
				{
					return optequip;
				}
			} else
			{
				if (optequip.id <= i || optequip.endTime >= i)
				{
					return optequip;
				}
			}
			k++;
		} while (true);
	}

	/**
	 * Despite its name, this sets the order's pay type (cityCode) and its label, then saves and
	 * redraws. The order must be loaded; an unknown code throws.
	 */
	public final void setOrderStatus(String s, int i)
	{
		OrderState orderEntry = (OrderState) findOrder(s);
		orderEntry.tariff.cityCode = i;
		orderEntry.tariff.paymentTypeText = getLabelText(i);
		notifyChanged();
		((MainActivity) context).sendUpdateListOrdersMessage();
	}

	/**
	 * Resumes at counter and returns the next fixed-money item whose window covers the given
	 * minute, whatever its kind. Callers filter by kind.
	 */
	public final FixMoney findRouteStep(Tariff tarif, int i)
	{
		int k = counter;
		do
		{
			if (k >= tarif.addons.size())
			{
				return null;
			}
			counter = k;
			FixMoney fixmoney = tarif.addons.get(k);
			if (fixmoney.startSec < fixmoney.endSec)
			{
				if (fixmoney.startSec <= i && fixmoney.endSec >= i)
				{
					return fixmoney;
				}
			} else
			{
				if (fixmoney.startSec <= i || fixmoney.endSec >= i)
				{
					return fixmoney;
				}
			}
			k++;
		} while (true);
	}

	/**
	 * Returns the order's loyaltyLevel, or -1 for an unknown order.
	 */
	public final int getOrderVersion(String s)
	{
		for (int i = 0; i < orders.size(); i++)
		{
			OrderState orderEntry = orders.get(i);
			if (orderEntry.tariff.clientCode.equals(s))
			{
				return orderEntry.tariff.loyaltyLevel;
			}
		}

		return -1;
	}

	/**
	 * Returns the ShowCalc value of the order's pay type, or 0 when the order or the pay type is
	 * unknown.
	 */
	public final int getEditMoneyType(String s)
	{
		boolean found = false;
		int cityCode = 0;
		for (int i = 0; i < orders.size(); i++)
		{
			OrderState orderEntry = orders.get(i);
			if (orderEntry.tariff.clientCode.equals(s))
			{
				found = true;
				cityCode = orderEntry.tariff.cityCode;
				break;
			}
		}
		if (found)
		{
			for (int i1 = 0; i1 < typePays.size(); i1++)
			{
				TypePay typePay = (TypePay) typePays.get(i1);
				if (typePay.id == cityCode)
				{
					return typePay.code;
				}
			}

		}
		return 0;
	}

	/**
	 * Returns the point to drive to for the last status 1 binding. Before statuses 3, 9 and 4 it
	 * is the pickup; otherwise it is the first stop not yet passed, or the destination. Any zero
	 * latitude gives null, and so does a binding whose order is missing.
	 */
	public final Point2D getActivePayment()
	{
		if (bindings.size() > 0)
		{
			for (int k = bindings.size(); k != 0; k--)
			{
				OrderRecord orderRecord = (OrderRecord) bindings.get(k - 1);
				if (orderRecord.status != 1)
					continue;
				for (int i = 0; i < orders.size(); i++)
				{
					OrderState orderEntry = orders.get(i);
					if (!orderEntry.tariff.clientCode.equals(orderRecord.address))
						continue;
					Point2D point2d = new Point2D();
					OrderData order = orderEntry.tariff;
					int state = order.statusCode;
					double y;
					// Statuses 3, 9 and 4 mean the pickup is behind; other statuses still head to
					// it.
					if (state != 3 && state != 9 && state != 4)
					{
						if (order.startLat == 0.0D)
						{
							return null;
						}
						point2d.x = order.startLat;
						y = order.startLon;
					} else
					{
						// the first stop not yet passed is the target, otherwise the end point
						for (int l = 0; l < order.stops.size(); l++)
						{
							if (order.stops.get(l).stopEnd == 0)
							{
								if (order.stops.get(l).latitude != 0.0D)
								{
									point2d.x = order.stops.get(l).latitude;
									point2d.y = order.stops.get(l).longitude;
									return point2d;
								}
								return null;
							}
						}
						if (order.endLat == 0.0D)
						{
							return null;
						}
						point2d.x = order.endLat;
						y = order.endLon;
					}
					point2d.y = y;
					return point2d;
				}
				// Only the last status 1 binding is considered; earlier ones are never reached.
				return null;
			}
		}
		return null;
	}

	public final void stopRingtones()
	{
		if (alertRingtone != null)
		{
			alertRingtone.stop();
		}
		if (alarmRingtone != null)
		{
			alarmRingtone.stop();
		}
		if (cancelRingtone != null)
		{
			cancelRingtone.stop();
		}
	}

	/**
	 * Returns the address of the first history item with minutes 1 of the first order with the
	 * code, or "" when there is none.
	 */
	public final String getNoteText(String s)
	{
		for (int i = 0; i < orders.size(); i++)
		{
			OrderState orderEntry = orders.get(i);
			if (!orderEntry.tariff.clientCode.equals(s))
				continue;
			for (int j = 0; j < orderEntry.tariff.history.size(); j++)
			{
				TaxiOrder taxiorder = (TaxiOrder) orderEntry.tariff.history.get(j);
				if (taxiorder.minutes == 1)
				{
					return taxiorder.address;
				}
			}

		}

		return "";
	}

	public final Order findContact(String s)
	{
		for (int i = 0; i < orders2.size(); i++)
		{
			if (((Order) orders2.get(i)).title.equals(s))
			{
				return (Order) orders2.get(i);
			}
		}

		return null;
	}

	/**
	 * Returns the loaded status entry with this code. Otherwise it builds one from a built-in
	 * table, or a default with code -1 and empty texts. It never returns null.
	 */
	public final StatusItem getStatusItem(int i)
	{
		StatusItem statusitem;
		Resources resources;
		for (int k = 0; k < items.size();)
		{
			if (((StatusItem) items.get(k)).code == i)
			{
				return (StatusItem) items.get(k);
			}
			k++;
		}

		// The built-in entries take their text from string resources; 1001, 102 and 103 come with
		// empty texts.
		switch (i)
		{
		case 1:
			statusitem = new StatusItem();
			statusitem.hint = "a7b";
			statusitem.code = 2;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Executed;
			break;

		case 2:
			statusitem = new StatusItem();
			statusitem.hint = "a7b";
			statusitem.code = 2;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Arrival;
			break;

		case 3:
			statusitem = new StatusItem();
			statusitem.hint = "a7b";
			statusitem.code = 3;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.At_Address;
			break;

		case 4:
			statusitem = new StatusItem();
			statusitem.hint = "a7b";
			statusitem.code = 4;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.In_flight;
			break;

		case 110:
			statusitem = new StatusItem();
			statusitem.hint = "a6b";
			statusitem.code = 110;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Cancel;
			break;

		case 111:
			statusitem = new StatusItem();
			statusitem.hint = "a6b";
			statusitem.code = 111;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Cancel;
			break;

		case 1000:
			statusitem = new StatusItem();
			statusitem.hint = "a7b";
			statusitem.code = 1000;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Take;
			break;

		case 1001:
			statusitem = new StatusItem();
			statusitem.hint = "";
			statusitem.code = 1001;
			statusitem.text = "";
			return statusitem;

		case 3000:
			statusitem = new StatusItem();
			statusitem.hint = "a31bm";
			statusitem.code = 3000;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.ButtonPoster;
			break;

		case 100:
			statusitem = new StatusItem();
			statusitem.hint = "a6b";
			statusitem.code = 100;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Cancel;
			break;

		case 101:
			statusitem = new StatusItem();
			statusitem.hint = "a6b";
			statusitem.code = 101;
			resources = context.getResources();
			i = solrato.iTaxi.taxi068.R.string.Cancel;
			break;

		case 102:
			statusitem = new StatusItem();
			statusitem.hint = "";
			statusitem.code = 102;
			statusitem.text = "";
			return statusitem;

		case 103:
			statusitem = new StatusItem();
			statusitem.hint = "";
			statusitem.code = 103;
			statusitem.text = "";
			return statusitem;

		default:
			statusitem = new StatusItem();
			statusitem.hint = "";
			statusitem.code = -1;
			statusitem.text = "";
			return statusitem;
		}
		// resources and i were both set by the case that broke out of the switch.
		statusitem.text = resources.getString(i);
		return statusitem;
	}

	/**
	 * Caches a receipt on the order, so getTrackState returns it unchanged. It also writes back
	 * its values: longitude to tariffRate, gpsType to sequence and latitude to price, the reverse
	 * of how getTrackState fills them.
	 */
	public final void applyOrderUpdate(TrackState trackstate, String s)
	{
		int i = 0;
		do
		{
			if (i >= orders.size())
			{
				return;
			}
			OrderState orderentry = orders.get(i);
			if (orderentry.tariff.clientCode.equals(s))
			{
				orderentry.tariff.tariffRate = trackstate.longitude;
				orderentry.tariff.sequence = trackstate.gpsType;
				orderentry.tariff.price = trackstate.latitude;
				orderentry.pickup = trackstate;
				return;
			}
			i++;
		} while (true);
	}

	/**
	 * Returns 10000 past the countdown deadline of the order's status 1 binding, or the current
	 * time when there is none.
	 */
	public final long locations(String s)
	{
		int i = 0;
		do
		{
			if (i >= bindings.size())
			{
				long currentTimeMillis = System.currentTimeMillis();
				new TimeUtil();
				return currentTimeMillis;
			}
			OrderRecord orderrecord = (OrderRecord) bindings.get(i);
			if (orderrecord.address.equals(s) && orderrecord.status == 1)
			{
				return orderrecord.createdTime + 10000L;
			}
			i++;
		} while (true);
	}

	/**
	 * Appends the tariffs with IsBoard 1, with the tariff code in state and the name in title.
	 */
	public final void fillActiveRoutes(ArrayList<OrderData2> arraylist)
	{
		for (int i = 0; i < routes.size(); i++)
		{
			Tariff tariff = (Tariff) routes.get(i);
			if (tariff.state == 1)
			{
				OrderData2 orderdata2 = new OrderData2();
				orderdata2.state = tariff.code;
				orderdata2.title = tariff.name;
				arraylist.add(orderdata2);
			}
		}

	}

	public final MarginRound findMarginRound(int id)
	{
		for (int i = 0; i < marginRounds.size(); i++)
		{
			MarginRound marginRound = (MarginRound) marginRounds.get(i);
			if (marginRound.id == id)
			{
				return marginRound;
			}
		}
		return null;
	}

	/**
	 * Returns the MaxMoneyPay limit of the order's pay type, or 1E06 when the order or the pay
	 * type is unknown.
	 */
	public final double getMaxLimitPay(String s)
	{
		Boolean found = Boolean.FALSE;
		int cityCode = 0;
		for (int i = 0; i < orders.size(); i++)
		{
			OrderState orderEntry = orders.get(i);
			if (orderEntry.tariff.clientCode.equals(s))
			{
				cityCode = orderEntry.tariff.cityCode;
				found = Boolean.TRUE;
				break;
			}
		}
		if (found)
		{
			for (int i = 0; i < typePays.size(); i++)
			{
				TypePay typePay = (TypePay) typePays.get(i);
				if (typePay.id == cityCode)
				{
					return typePay.rate;
				}
			}
		}
		return 1E06;
	}

	public final Object findOrder(String s)
	{
		int i = 0;
		do
		{
			if (i >= orders.size())
			{
				return null;
			}
			if (orders.get(i).tariff.clientCode.equals(s))
			{
				return orders.get(i);
			}
			i++;
		} while (true);
	}

	public final OrderState findOrderById(String s)
	{
		for (int i = 0; i < orders.size(); i++)
		{
			OrderState orderEntry = orders.get(i);
			if (orderEntry.tariff.clientCode.equals(s))
			{
				return orderEntry;
			}
		}

		return null;
	}

    /**
     * Toggles one hand margin of the order and returns the price change it causes. The button
     * index counts type 0 margins with flag 6 or 7 and type 1 margins with flag 4 together, in
     * list order, so inserting or reordering pending objects changes which margin a button hits.
     * Every element of pendingObjects is cast to TripInfo.
     */
    public final int activateHandMargin(String orderCode, int idSope) {
        Log.d("iTaxi_TMess", "ActivateHandMargin: " + orderCode + " Button:" + idSope);
        // OpcVid counts eligible items in list order until it reaches the button index.
        int OpcVid = 0;
        for (int i = 0; i < this.orders.size(); i++) {
            OrderState order = this.orders.get(i);
            if (order.tariff.clientCode.equals(orderCode)) {
                for (int j = 0; j < order.tariff.pendingObjects.size(); j++) {
                    TripInfo margin = (TripInfo) order.tariff.pendingObjects.get(j);
                    if (margin.status == 0) {
                        Log.d("iTaxi_TMess", "ActivateHandMargin: " + orderCode + " Button:" + idSope + " TypeM = 0");
                        if (margin.rating == 6 || margin.rating == 7) {
                            Log.d("iTaxi_TMess", "ActivateHandMargin: " + orderCode + " Button:" + idSope + " TypeM = 0 FlagA: " + margin.rating);
                            if (OpcVid == idSope) {
                                int result;
                                // Switching off returns the item's price negated, and switching on
                                // returns it positive, both truncated. For example, 50.7 gives -50
                                // or 50. Switching on also resets endTime so counting starts now.
                                if (margin.zone == 0) {
                                    margin.zone = 3;
                                    result = -(int) margin.fromLatitude;
                                } else {
                                    margin.zone = 0;
                                    long now = System.currentTimeMillis();
                                    new TimeUtil();
                                    margin.endTime = now;
                                    result = (int) margin.fromLatitude;
                                }
                                order.tariff.pendingObjects.set(j, margin);
                                return result;
                            }
                            OpcVid++;
                        }
                    }
                    // Distance hand items toggle the same way but return 0, since their price
                    // depends on the kilometres.
                    if (margin.status == 1) {
                        Log.d("iTaxi_TMess", "ActivateHandMargin: " + orderCode + " Button:" + idSope + " TypeM = 1");
                        if (margin.rating == 4) {
                            if (OpcVid == idSope) {
                                if (margin.zone == 0) {
                                    margin.zone = 3;
                                } else {
                                    margin.zone = 0;
                                    long now = System.currentTimeMillis();
                                    new TimeUtil();
                                    margin.endTime = now;
                                }
                                order.tariff.pendingObjects.set(j, margin);
                                return 0;
                            }
                            OpcVid++;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Inserts a configuration row; a database error is swallowed, so a failed save cannot be seen
     * by the caller.
     */
    public final void saveConfFile(int configType, String uuid, String confFile) {
        BsoDao database = this.database;
        try {
            database.db = database.dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("UUID", uuid);
            values.put("MTConfigType_ID", Integer.valueOf(configType));
            values.put("Conf_File", confFile);
            database.db.insert("ConfFile", null, values);
            database.db.close();
        } catch (SQLiteException e) {
        }
    }

    /**
     * Returns the body of the <STBL ...> tag of the order's message without quotes and "p=". For
     * example, <STBL p="2"> gives "2". Spaces are kept. An order without the tag, or an unknown
     * order, gives "".
     */
    public final String readStblPage(String orderCode) {
        try {
            for (int i = 0; i < this.orders.size(); i++) {
                if (this.orders.get(i).tariff.clientCode.equals(orderCode)) {
                    String text = this.orders.get(i).tariff.messageHtml;
                    int position = text.indexOf("<STBL ");
                    if (position != -1) {
                        position += 6;
                        int eposition = text.indexOf(">", position);
                        return text.substring(position, eposition).replace("\"", "").replace("p=", "");
                    }
                    return "";
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Updates or adds an equipment entry in the order's history. The order must be loaded.
     */
    public final void upsertEntry(String orderCode, TaxiOrder equip) {
        OrderState order = findOrderById(orderCode);

        int i = 0;
        while (i < order.tariff.history.size()) {
            TaxiOrder existing = (TaxiOrder) order.tariff.history.get(i);
            // An existing entry gets only the new price; its quantity and status stay.
            if (existing.orderId == equip.orderId) {
                { existing.latitude = equip.latitude; }
                return;
            }
            i++;
        }

        TaxiOrder added = new TaxiOrder();
        added.orderId = equip.orderId;
        added.latitude = equip.latitude;
        added.status = equip.status;
        added.longitude = equip.longitude;
        added.hours = 0;
        added.quantity = equip.quantity;
        added.cost = equip.cost;
        order.tariff.history.add(added);
    }

    /**
     * Same search as findContact: the first offered row whose title equals the code.
     */
    public final Order findRouteByCode(String code) {
        int i = 0;
        while (i < this.orders2.size()) {
            Order item = (Order) this.orders2.get(i);
            if (item.title.equals(code)) {
                { return item; }
            } else {
                i++;
            }
        }
        return null;
    }

    /**
     * Counts offered rows with pageSize 1, so the separator row is never counted.
     */
    public final int getOrderCount() {
        int count =0;
        for(int i=0;i< this.orders2.size();i++) {
            Order order = (Order) this.orders2.get(i);
            if(order.pageSize ==1) {
                count++;
            }

        }
        return count;
    }

    /**
     * First tariff whose code matches; merged tariffs sit in front of loaded ones.
     */
    public final Tariff findGroupByCode(String code) {
        int i = 0;
        while (i < this.routes.size()) {
            if (((Tariff) this.routes.get(i)).code.equals(code)) {
                return ((Tariff) this.routes.get(i));
            }
            i++;
        }
        return null;
    }

    /**
     * The order's comment holds the tariff code. Pay types are appended to out rather than
     * replacing its contents, and the one equal to the order's cityCode is marked selected. A
     * missing tariff or one without pay types yields only the order's own pay type, marked selected.
     */
    public final void fillOptions(String orderCode, ArrayList out) {
        // The order must be loaded; an unknown code throws here.
        OrderState order = (OrderState) findOrder(orderCode);
        Tariff group = findGroupByCode(order.tariff.comment);

        int i = 0;
        while (group != null && i < group.alerts.size()) {
            ItemData item = new ItemData();
            item.id = group.alerts.get(i).id;
            item.label = getLabelText(item.id);
            if (item.id == order.tariff.cityCode) {
                item.amount = 1;
            } else {
                item.amount = 0;
            }
            out.add(item);
            i++;
        }

        if (group == null || group.alerts.size() == 0) {
            ItemData item = new ItemData();
            item.id = order.tariff.cityCode;
            item.label = getLabelText(item.id);
            item.amount = 1;
            out.add(item);
        }
    }

    // Resumes the scan at the saved position; a range whose start exceeds its end wraps past midnight.
    public final TimeMoney findFreeCheckpoint(Tariff group, int flagKind) {
        // Unlike findCheckpointOfType4, every flag value is returned, so getTrackState's flag
        // branches decide what is billed.
        int i = counter;
        while (i < group.checkpoints.size()) {
            counter = i;
            TimeMoney check = group.checkpoints.get(i);
            if (check.startSec < check.endSec) {
                if (check.startSec <= flagKind && check.endSec >= flagKind && check.zoneIn == 0 && check.zoneNotIn == 0) {
                    return check;
                }
            } else if ((check.startSec <= flagKind || check.endSec >= flagKind) && check.zoneIn == 0 && check.zoneNotIn == 0) {
                return check;
            }

            i++;
        }
        return null;
    }

    /**
     * Checks the order's first point entry with the given status against the position. Returns its
     * index when the position is farther than heading metres, -1 when within, -3 when the order
     * has no such entry and -4 when the order is unknown.
     */
    public final int findControlPoint(String orderCode, int pointIndex, double latitude, double longitude) {
        int k = 0;
        int i = 0;
        while (i < this.orders.size()) {
            if (this.orders.get(i).tariff.clientCode.equals(orderCode)) {
                int j = 0;
                while (j < this.orders.get(i).tariff.extras.size()) {
                    LocationData waypoint = this.orders.get(i).tariff.extras.get(j);
                    Log.d("iTaxi_TMess", "ControlPointStatus: Num: " + j + " Status: " + waypoint.status);
                    if (waypoint.status != pointIndex) {
                        j++;
                    } else {
                        double taximeterQuality = waypoint.latitude;
                        double pay = waypoint.longitude;
                        // For status 1 the target is the last stop with isControlAdr 0, not the
                        // entry's own coordinates.
                        if (pointIndex == 1) {
                            while (k < this.orders.get(i).tariff.stops.size()) {
                                if (this.orders.get(i).tariff.stops.get(k).isControlAdr == 0) {
                                    taximeterQuality = this.orders.get(i).tariff.stops.get(k).latitude;
                                    pay = this.orders.get(i).tariff.stops.get(k).longitude;
                                }
                                k++;
                            }
                        }
                        if (getDistance(latitude, longitude, taximeterQuality, pay) > waypoint.heading) {
                            return j;
                        } else {
                            return -1;
                        }
                    }
                }
                return -3;
            }
            i++;
        }
        return -4;
    }

    /**
     * Like findFreeCheckpoint but only for flag 4 rules, which getTrackState adds to the work
     * time.
     */
    public final TimeMoney findCheckpointOfType4(Tariff group, int flagKind) {
        int i = counter;
        while (i < group.checkpoints.size()) {
            counter = i;
            TimeMoney check = group.checkpoints.get(i);
            if (check.startSec < check.endSec) {
                if (check.startSec <= flagKind && check.endSec >= flagKind && check.zoneIn == 0 && check.zoneNotIn == 0 && check.flagActive == 4) {
                    return check;
                }
            } else if ((check.startSec <= flagKind || check.endSec >= flagKind) && check.zoneIn == 0 && check.zoneNotIn == 0 && check.flagActive == 4) {
                return check;
            }

            i++;
        }
        return null;
    }

    /**
     * The first order with the placeholder code "0" takes the server code and text, and so does
     * the first status 1 binding with "0". The change is then saved and redrawn.
     */
    public final void assignOrderId(String orderCode, String text) {
        int i = 0;
        while (i < this.orders.size()) {
            OrderState order = this.orders.get(i);
            if (order.tariff.clientCode.equals("0")) {
                OrderData data = order.tariff;
                data.clientCode = orderCode;
                data.messageHtml = text;
                data.text = text;
                this.orders.set(i, order);

                // The binding is renamed only when the order was found, so the two stay linked by
                // the new code.
                int j = 0;
                while (j < this.bindings.size()) {
                    OrderRecord event = (OrderRecord) this.bindings.get(j);
                    if (event.address.equals("0") && event.status == 1) {
                        event.address = orderCode;
                        this.bindings.set(j, event);
                        break;
                    }
                    j++;
                }
                notifyChanged();
                ((MainActivity) this.context).sendUpdateListOrdersMessage();
                return;
            }
            i++;
        }
    }

    /**
     * Code of the first order in list order, or "0" when the list is empty.
     */
    public final String getFirstOrderId() {
        if (this.orders.size() > 0) {
            return this.orders.get(0).tariff.clientCode;
        }
        return "0";
    }

    /**
     * Builds the receipt for the order in progress: a status 4 order first, else the first one at
     * status 2, 3, 9 or 11. Returns null when there is none.
     */
    public final TrackState buildCurrentOrderInfo() {
        int i = 0;
        OrderState target = null;
        while (i < this.orders.size()) {
            OrderState order = this.orders.get(i);
            if (order.tariff.statusCode == 4) {
                target = order;
                break;
            }
            i++;
        }
        if (target == null) {
            i = 0;
            while (i < this.orders.size()) {
                OrderState order = this.orders.get(i);
                if (order.tariff.statusCode == 2 || order.tariff.statusCode == 3 || order.tariff.statusCode == 9 || order.tariff.statusCode == 11) {
                    target = order;
                    break;
                }
                i++;
            }
        }
        if (target == null) {
            return null;
        }
        // The receipt also carries the status, the tariff code and the creation time.
        TrackState receipt = getTrackState(target.tariff.clientCode);
        receipt.updateInterval = target.tariff.statusCode;
        receipt.driverStatus = target.tariff.comment;
        receipt.nextUpdateTime = target.tariff.createdTime;
        return receipt;
    }

    /**
     * Name of the order's pay type, or "" when the order or the pay type is unknown.
     */
    public final String getOrderLabel(String orderCode) {
        boolean found = false;
        int found2 = 0;
        for (int i = 0; i < this.orders.size(); i++) {
            OrderState order = this.orders.get(i);
            if (order.tariff.clientCode.equals(orderCode)) {
                found = true;
                found2 = order.tariff.cityCode;
                break;
            }
        }
        if (!found) {
            return "";
        }
        for (int i2 = 0; i2 < this.typePays.size(); i2++) {
            if (((TypePay) this.typePays.get(i2)).id == found2) {
                return ((TypePay) this.typePays.get(i2)).name;
            }
        }
        return "";
    }

    // Ray casting: the point is inside when the polygon edges cross its horizontal line
    // an odd number of times on each side.
    public final boolean isInsidePolygon(double x, double y, int polygonFlagId) {
        for (int i = 0; i < this.controlZones.size(); i++) {
            ControlZone zone = (ControlZone) this.controlZones.get(i);
            if (zone.id == polygonFlagId) {
                double firstX = zone.xs[0];
                double firstY = zone.ys[0];
                double x1 = 0.0d;
                double y1 = 0.0d;
                double x0 = firstX;
                double y0 = firstY;
                int index = 1;
                int leftCrossings = 0;
                int rightCrossings = 0;
                while (index < zone.xs.length) {
                    x1 = zone.xs[index];
                    y1 = zone.ys[index];
                    // An edge counts only when it crosses the point's horizontal line, with one
                    // end on or below it and the other above it.
                    if (y0 <= y && y1 > y || y0 > y && y1 <= y) {
                        // Xm is where the edge meets the line. A point exactly on an edge counts
                        // on neither side.
                        double Xm = (y - y0) * ((x1 - x0) / (y1 - y0)) + x0;
                        if (Xm < x) {
                            leftCrossings++;
                        }
                        if (Xm > x) {
                            rightCrossings++;
                        }
                    }
                    index++;
                    x0 = x1;
                    y0 = y1;
                }
                // Closing edge from the last point back to the first one
                if ((firstX != x1 || firstY != y1) && (y1 <= y && firstY > y || y1 > y && firstY <= y)) {
                    double Xm = (y - y1) * ((firstX - x1) / (firstY - y1)) + x1;
                    if (Xm < x) {
                        leftCrossings++;
                    }
                    if (Xm > x) {
                        rightCrossings++;
                    }
                }
                // For example, a point inside a square has one crossing on each side, so both
                // counts are odd. An unknown polygon id gives false.
                return leftCrossings % 2 == 1 && rightCrossings % 2 == 1;
            }
        }
        return false;
    }

    /**
     * First pay type with this id, or null.
     */
    public final TypePay findLabel(int code) {
        int i = 0;
        while (i < this.typePays.size()) {
            if (((TypePay) this.typePays.get(i)).id != code) {
                i++;
            } else {
                return (TypePay) this.typePays.get(i);
            }
        }
        return null;
    }

    public final boolean hasOrder(String orderCode) {
        int i = 0;
        while (i < this.orders.size()) {
            if (!this.orders.get(i).tariff.clientCode.equals(orderCode)) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Name of the pay type with this id, or "" when none matches.
     */
    public final String getLabelText(int code) {
        String text = "";
        int i = 0;
        while (i < this.typePays.size()) {
            if (((TypePay) this.typePays.get(i)).id != code) {
                i++;
            } else {
                text = ((TypePay) this.typePays.get(i)).name;
                break;
            }
        }
        return text;
    }

    /**
     * Checks the stored configuration uuids, read again from the database on each call.
     */
    public final boolean hasSavedItem(String itemId) {
        ArrayList<String> uuids = this.database.getConfigUuids();
        int i = 0;
        while (i < uuids.size()) {
            if (!uuids.get(i).equals(itemId)) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    public final ControlZone findPolygon(int polygonFlagId) {
        int i = 0;
        while (i < this.controlZones.size()) {
            ControlZone zone = (ControlZone) this.controlZones.get(i);
            if (zone.id != polygonFlagId) {
                i++;
            } else {
                return zone;
            }
        }
        return null;
    }

    public final boolean hasRecord(String id) {
        int i = 0;
        while (i < this.news.size()) {
            if (!((OrderState2) this.news.get(i)).title.equals(id)) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Name of the polygon with this id, or "" when none matches; receipt lines show it for zone
     * items.
     */
    public final String getPolygonName(int polygonFlagId) {
        int i = 0;
        while (i < this.controlZones.size()) {
            ControlZone zone = (ControlZone) this.controlZones.get(i);
            if (zone.id != polygonFlagId) {
                i++;
            } else {
                return zone.name;
            }
        }
        return "";
    }

    /**
     * Returns the loaded or built-in status text. Only for codes unknown to getStatusItem does it
     * fall back to a second table covering 2, 3, 4, 6, 8 and 11.
     */
    public final String getStatusText(int code) {
        String hint;
        StatusItem item = getStatusItem(code);
        if (item != null && item.code != -1) {
            return item.text;
        }
        switch (code) {
            case 2:
                hint = this.context.getResources().getString(R.string.Arrival);
                break;
            case 3:
                hint = this.context.getResources().getString(R.string.At_Address);
                break;
            case 4:
                hint = this.context.getResources().getString(R.string.In_flight);
                break;
            case 6:
                hint = this.context.getResources().getString(R.string.Adopted);
                break;
            case 8:
                hint = this.context.getResources().getString(R.string.It_is_proposed);
                break;
            case 11:
                hint = this.context.getResources().getString(R.string.Issued);
                break;
            default:
                hint = "";
                break;
        }
        return hint;
    }

    /**
     * Loads the stored orders and bindings into the existing lists.
     */
    public final void reloadOrders() {
        this.database.loadOrders(this.orders, this.bindings);
        Log.d("iTaxi_TMess", "Загружено заказов :" + this.orders.size());
    }

    // Rounding modes: 1 up to a multiple of the step, 2 down, 3 to the nearest multiple.
    public final double roundToRule(double value, int ruleIndex) {
        // Rule id 0 means no rounding, and an unknown id or mode returns the value unchanged.
        if (ruleIndex == 0) {
            return value;
        }
        int i = 0;
        while (i < this.marginRounds.size()) {
            MarginRound rule = (MarginRound) this.marginRounds.get(i);
            if (rule.id == ruleIndex) {
                // Mode 1 rounds up: with step 5, 12 gives 15 and 10 stays 10.
                if (rule.limit == 1) {
                    double x = Math.floor(value / rule.param);
                    if (x * rule.param != value) {
                        x = Math.floor(value / rule.param);
                        return (x * rule.param) + rule.param;
                    }
                    return value;
                }
                // Mode 2 rounds down: with step 5, 12 gives 10.
                if (rule.limit == 2) {
                    return Math.floor(value / rule.param) * rule.param;
                }
                if (rule.limit == 3) {
                    // Step 1 adds 0.5 and truncates toward zero, so 2.5 gives 3 but -2.5 gives -2.
                    if (rule.param == 1.0d) {
                        return (double) ((int) (value + 0.5d));
                    }
                    if (rule.param > 0.0d && rule.param == Math.floor(rule.param)) {
                        double base = Math.floor(value / rule.param) * rule.param;
                        // For a whole step only the whole part of the remainder is compared, and an exact half
                        // rounds down. With step 10, 26 gives 30 and 25 gives 20.
                        return Math.floor(value - base) > rule.param / 2.0d ? base + rule.param : base;
                    }
                    // Fractional steps are worked in thousandths. For example, step 0.5 with 2.3:
                    // base 2.0, remainder 300 is over 250, so the result is 2.5.
                    if (rule.param * 1000.0d > 0.0d) {
                        double dValue = value * 1000.0d;
                        double scaled = rule.param * 1000.0d * Math.floor(dValue / (rule.param * 1000.0d));
                        double rounded = scaled / 1000.0d;
                        return Math.floor(dValue - scaled) > rule.param * 1000.0d / 2.0d ? rounded + rule.param : rounded;
                    }
                }
            }
            i++;
        }
        return value;
    }

    // Layout: count byte, then per entry a 4-byte code, one skipped byte, a 2-byte length and the text.
    public final void parseOptions(byte[] optionsData) {
        // The count is byte 0, and the second increment below starts the entries at byte 2, so
        // byte 1 is never read.
        int offset = 0 + 1;
        byte optionsCount = optionsData.length > 0 ? optionsData[0] : 0;
        for (int i = 0; i < this.extraItems.size(); i++) {
            this.extraItems.set(i, null);
        }
        if (this.extraItems.size() > 0) {
            this.extraItems.clear();
        }

        offset++;
        // A negative count byte means no entries are read.
        for (int i = 0; i < optionsCount; i++) {
            // Seven header bytes must remain for an entry; otherwise decoding stops and keeps the
            // entries read so far.
            if (offset + 7 > optionsData.length) {
                break;
            }
            PlaceCode item = new PlaceCode();
            item.code = SettingsStore.getInt(offset, optionsData);

            offset += 4;
            byte iOptNum = optionsData[offset];
            offset++;

            short OptVal = SettingsStore.readShort(offset, optionsData);
            offset += 2;
            // A negative length or one longer than the rest of the array ends decoding.
            if (OptVal < 0 || OptVal > optionsData.length - offset) {
                break;
            }

            // The text is decoded by the SettingsStore helper, and the offset moves past it to the
            // next entry.
            item.codeName =soundPool.decode(optionsData, offset, OptVal);
            offset +=  OptVal;

            this.extraItems.add(item);
        }
    }

}
