package solrato.iTaxi.driver;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.media.Ringtone;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.orders.FareDetails;
import app.orders.HistoryState;
import app.orders.NumberedItem;
import orders.OrderData;
import solrato.iTaxi.driver.OrderEntry;
import orders.RoutePoint;
import app.orders.SettingsManager;
import app.orders.TaxiDatabase;
import app.orders.TaxiOrder;
import app.orders.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import api.internal.SettingsStore;

public final class OrderManager {
    public long lastCheckTime;
    public long lastOrderUpdate;
    public ArrayList<Object> items = new ArrayList<>();
    public ArrayList<Object> pendingItems = new ArrayList<>();
    public String bodyOrderPlaceholder = "@BodyOrderTXT@";
    public String orderRemovedHtml = "<b><font color=#FF0000 size=4><div align='center'>Данный заказ был снят!</font></b></p>";
    public ArrayList<OrderEntry> orders = new ArrayList<>();
    public ArrayList<Object> cachedItems = new ArrayList<>();
    public ArrayList<Object> cachedRecords = new ArrayList<>();
    public ArrayList<Object> hiddenItems = new ArrayList<>();
    public ArrayList<Object> orders2;
    public ArrayList<Object> aux;
    public ArrayList<Object> extraOrders;
    public long tariffChecksum;
    public String versionCode;
    public ArrayList<Object> bsoList;
    public long bsoChecksum;
    public SettingsStore soundPool;
    public ArrayList<Object> news;
    public OrderEntry currentOrder;
    public HistoryState historyState;
    public String pendingText;
    public int pendingCount;
    public TaxiDatabase database;
    public Context context;
    public String lastStatusText;
    public int lastStatusId;
    public String lastOrderText;
    public String lastAddress;
    public String lastComment;
    public int lastFlag;
    public Ringtone alertRingtone;
    public Ringtone cancelRingtone;
    public Ringtone messageRingtone;
    public int retryCount;
    public int activeRequests;
    public final Handler routeHandler;
    public double lastLatitude;
    public double lastLongitude;
    public int positionState;
    public SettingsManager settings2;

    public final class MsgRef {
        public int index;
        public int first;
        public int last;
    }

    public final class StatusItem {
        public int code;
        public String text;
        public String hint;
    }

    public final class ControlZone {
        public int id;
        public String name;
        public double[] xs;
        public double[] ys;
    }

    public final class GeoPoint {
        public double lat;
        public double longitude;
        public double distance;
        public int marginRoundId;
        public int order = 0;
    }

    public final class TypePay {
        public int id;
        public String name;
        public int code;
        public double rate;
        public int order;
        public int enabled = 1;
        public int payId1 = 0;
        public int payId2 = 0;
        public int valueTypePayId1 = 0;
        public double valuePayId1 = 0.0;
    }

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
                Log.e("iTaxi_TMess", android.support.v4.media.c.l("LoadXMLStatus - Ошибка SAXException ").append(e.getMessage()).toString());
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
                if (name.equals("status")) {
                    StatusItem statusItem = new StatusItem();
                    statusItem.code = android.support.v4.media.c.c(entry, "ID");
                    statusItem.text = entry.getAttributes().getNamedItem("Name").getNodeValue();
                    statusItem.hint = entry.getAttributes().getNamedItem("ico").getNodeValue();
                    this.items.add(statusItem);
                }
                item++;
            }
        }
    }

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
                    bso.title = entry.getAttributes().getNamedItem("num").getNodeValue();
                } catch (Exception e) {
                }
                this.bsoList.add(bso);
            }
        }

        TaxiDatabase clearDatabase = this.database;
        (clearDatabase.db = clearDatabase.helper.getWritableDatabase()).execSQL("DELETE FROM Bso ;");
        clearDatabase.db.close();

        for (int item = 0; item < this.bsoList.size(); item++) {
            NumberedItem bso = (NumberedItem) this.bsoList.get(item);
            TaxiDatabase insertDatabase = this.database;
            int extId = bso.number;
            String num = bso.title;
            try {
                insertDatabase.db = insertDatabase.helper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ExtID", Integer.valueOf(extId));
                values.put("Num", num);
                insertDatabase.db.insert("Bso", null, values);
                insertDatabase.db.close();
            } catch (SQLiteException e) {
                android.support.v4.media.c.o(e, android.support.v4.media.c.l("Ошибка "), "iTaxi_DB");
            }
        }
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putInt("BSOCheckSumm", sum).apply();
        this.bsoChecksum = sum;
        PreferenceManager.getDefaultSharedPreferences(this.context);
    }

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
                Log.e("iTaxi_TMess", android.support.v4.media.c.l("LoadXMLStatusToStatus - Ошибка SAXException ").append(e.getMessage()).toString());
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
                if (name.equals("item")) {
                    MsgRef rule = new MsgRef();
                    rule.index = android.support.v4.media.c.c(entry, "main_stat");
                    rule.first = android.support.v4.media.c.c(entry, "to_stat1");
                    rule.last = android.support.v4.media.c.c(entry, "to_stat2");
                    this.pendingItems.add(rule);
                }
                item++;
            }
        }
    }

    public final void loadZonesXml(Element root) {
        NodeList nodes = root.getChildNodes();
        System.currentTimeMillis();
        this.lastCheckTime = System.currentTimeMillis();
        this.hiddenItems.clear();
        for (int item = 0; item < nodes.getLength(); item++) {
            Node entry = nodes.item(item);
            String name = entry.getNodeName();
            if (name.equals("Zone")) {
                FareDetails fare = new FareDetails();
                fare.minPrice = android.support.v4.media.c.c(entry, "ID");
                try {
                    fare.discount = Integer.parseInt(entry.getAttributes().getNamedItem("NumQueue").getNodeValue());
                } catch (Exception e) {
                }
                try {
                    Integer.parseInt(entry.getAttributes().getNamedItem("Orders").getNodeValue());
                } catch (Exception e) {
                }
                fare.maxPrice = android.support.v4.media.c.c(entry, "ActivCar");
                fare.currency = entry.getAttributes().getNamedItem("item1").getNodeValue();
                fare.comment = entry.getAttributes().getNamedItem("item2").getNodeValue();
                fare.note = entry.getAttributes().getNamedItem("Z_Name").getNodeValue();
                this.hiddenItems.add(fare);
            }
        }
    }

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
                TaxiOrder entry = new TaxiOrder();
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
                TaxiOrder existingOrder = findContact(entry.title);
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
            TaxiOrder match = findRouteByCode(((TaxiOrder) this.aux.get(h)).title);
            if (match != null) {
                ((TaxiOrder) this.aux.get(h)).rowIcon = match.rowIcon;
                ((TaxiOrder) this.aux.get(h)).rowCount = match.rowCount;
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
            if (((TaxiOrder) this.orders2.get(h)).count == 0) {
                TaxiOrder separator = new TaxiOrder();
                separator.pageSize = 2;
                this.orders2.add(h, separator);
                break;
            }
        }
        sendOrderRequests();
        return newOrder;
    }

    public final void removeEmptyItems(String orderId) {
        OrderEntry target = findOrderById(orderId);
        int h = 0;
        while (h < target.data.history.size()) {
            RoutePoint item = (RoutePoint) target.data.history.get(h);
            Log.d("iTaxi_TMess", android.support.v4.media.c.l("Удаление ").append(item.orderName).toString());
            if (item.cost == 0) {
                target.data.history.remove(h);
                Log.d("iTaxi_TMess", "OK");
                continue;
            }
            h++;
        }
    }

    public OrderManager(SettingsManager settings2, Context context, TaxiDatabase database) {
        new ArrayList<>();
        this.orders2 = new ArrayList<>();
        this.aux = new ArrayList<>();
        this.extraOrders = new ArrayList<>();
        this.tariffChecksum = 0L;
        this.versionCode = "0000";
        this.bsoList = new ArrayList<>();
        this.bsoChecksum = 0L;
        this.soundPool = null;
        this.news = new ArrayList<>();
        this.currentOrder = null;
        this.historyState = null;
        this.pendingText = "";
        this.pendingCount = 0;
        this.database = null;
        this.context = null;
        this.lastStatusText = "";
        this.lastStatusId = 0;
        this.lastOrderText = "";
        this.lastAddress = "";
        this.lastComment = "";
        this.lastFlag = 0;
        Pattern.compile("<[^>]*?>", 34);
        this.alertRingtone = null;
        this.cancelRingtone = null;
        this.messageRingtone = null;
        this.retryCount = 2;
        this.activeRequests = 0;
        this.routeHandler = new Handler() {
            public long nextRefreshAt = System.currentTimeMillis() - 3000L;

            @Override
            public final void handleMessage(Message message) {
                if (message.arg1 == 2) {
                    BaseBundle data = message.getData();
                    OrderManager.this.activeRequests--;
                    if (data == null) {
                        return;
                    }
                    if (message.arg2 == 1) {
                        String uuid = data.getString("UUID");
                        for (int i = 0; i < OrderManager.this.orders.size(); i++) {
                            OrderEntry order = OrderManager.this.orders.get(i);
                            if (order.data.uuid.equals(uuid)) {
                                order.data.jamsTime = data.getDouble("jamsTime");
                                order.data.routeLength = data.getDouble("Len");
                                order.data.routeUpdatedAt = android.support.v4.media.c.d(60);
                                OrderData details = order.data;
                                System.currentTimeMillis();
                                System.currentTimeMillis();
                                details.jamsTimeText = TimeUtil.formatDuration((int) order.data.jamsTime);
                            }
                        }
                        for (int i = 0; i < OrderManager.this.orders2.size(); i++) {
                            TaxiOrder taxiOrder = (TaxiOrder) OrderManager.this.orders2.get(i);
                            if (taxiOrder.title.equals("" + uuid)) {
                                taxiOrder.longitude = data.getDouble("jamsTime");
                                taxiOrder.latitude = data.getDouble("Len");
                                taxiOrder.updatedAt = android.support.v4.media.c.d(60);
                                System.currentTimeMillis();
                                System.currentTimeMillis();
                                taxiOrder.createdAt = TimeUtil.formatDuration((int) taxiOrder.longitude);
                            }
                        }
                        if (nextRefreshAt < System.currentTimeMillis()) {
                            ((MainActivity) OrderManager.this.context).refreshOrderList();
                            nextRefreshAt = System.currentTimeMillis() + 2000L;
                        }
                    }
                    if (message.arg2 == 3) {
                        OrderManager.this.settings2.state = 0;
                    }
                    OrderManager.this.sendOrderRequests();
                }
            }
        };
        this.lastLatitude = 0.0;
        this.lastLongitude = 0.0;
        this.positionState = 0;
        this.context = context;
        this.settings2 = settings2;
        this.soundPool = new SettingsStore(context, 9);
        this.database = database;
        try {
            loadTariffs();
        } catch (Exception e) {
            this.tariffChecksum = 0L;
            android.support.v4.media.c.r(e, android.support.v4.media.c.l("Ошибка загрузки тарифов :"), "iTaxi_TMess");
        }
        try {
            loadBso();
        } catch (Exception e) {
            android.support.v4.media.c.r(e, android.support.v4.media.c.l("Ошибка загрузки БСО :"), "iTaxi_TMess");
        }
        try {
            this.news.clear();
            this.database.loadNews(this.news);
        } catch (Exception e) {
            android.support.v4.media.c.r(e, android.support.v4.media.c.l("Ошибка загрузки новостей :"), "iTaxi_TMess");
        }
        try {
            loadOrders();
        } catch (Exception e) {
            android.support.v4.media.c.r(e, android.support.v4.media.c.l("Ошибка загрузки заказов :"), "iTaxi_TMess");
        }
    }

    public static double roundTo3(double value) {
        return new BigDecimal(value).setScale(3, 0).doubleValue();
    }

    public static long limitDelta(long delta) {
        long abs = Math.abs(delta);
        return abs > 100000L ? 1000L : abs;
    }
}
