package solrato.iTaxi.driver;
import android.content.Context;
import android.content.SharedPreferences;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.orders.HistoryState;
import app.orders.MessageRef;
import app.orders.OrderState;
import app.orders.SettingsManager;
import app.orders.TaxiDatabase;
import app.orders.TimeUtil;
import api.internal.SettingsStore;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class OrderManager
{
    public final class ControlZone
    {
        public int id;
        public String name;
        public double[] latitudes;
        public double[] longitudes;
    }

    public final class GeoPoint
    {
        public double latitude;
        public double longitude;
        public double distance;
        public int kind;
        public int state = 0;
    }

    public final class TypePay
    {
        public int id;
        public String name;
        public int code;
        public double price;
        public int kind;
        public int enabled = 1;
        public int hidden = 0;
        public int required = 0;
        public int position = 0;
        public double discount = 0;
    }

    public long lastSoundTime;
    public long lastCheckTime;
    public long lastOrderUpdate;
    public ArrayList<Object> items = new ArrayList<>();
    public ArrayList<Object> pendingItems = new ArrayList<>();
    public String bodyOrderTemplate = "@BodyOrderTXT@";
    public String cancelMessage = "<b><font color=#FF0000 size=4><div align='center'>Данный заказ был снят!</font></b></p>";
    public ArrayList<Object> typePays = new ArrayList<>();
    public ArrayList<OrderState> orders = new ArrayList<>();
    public ArrayList<Object> routes = new ArrayList<>();
    public ArrayList<Object> controlZones = new ArrayList<>();
    public ArrayList<Object> marginRounds = new ArrayList<>();
    public ArrayList<Object> extraItems = new ArrayList<>();
    public ArrayList<Object> equipmentTypes = new ArrayList<>();
    public ArrayList<Object> hiddenItems = new ArrayList<>();
    public ArrayList<Object> activeWrappers = new ArrayList<>();
    public ArrayList<Object> geoGroups = new ArrayList<>();
    public ArrayList<Object> orders2;
    public ArrayList<Object> aux;
    public ArrayList<Object> events;
    public long checkSum;
    public String bsoChecksumText;
    public ArrayList<Object> bsoList;
    public long bsoChecksum;
    public SettingsStore soundPool;
    public ArrayList<Object> news;
    public OrderState currentOrder;
    public MessageRef settings;
    public String driverPhone;
    public int currentState;
    public TaxiDatabase database;
    public Context context;
    public String driverName;
    public int currentOrderState;
    public String lastMessage;
    public String lastInfo;
    public String lastCommandText;
    public int counter;
    public Ringtone alertRingtone;
    public Ringtone alarmRingtone;
    public Ringtone cancelRingtone;
    public int pendingCount;
    public int pendingRequests;
    public final Handler listener;
    public double currentLatitude;
    public double currentLongitude;
    public int retryCount;
    public SettingsManager settings2;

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
        this.pendingCount = 2;
        this.pendingRequests = 0;
        // Receives the results of background route time requests and updates the matching orders
        this.listener = new Handler() {
            public long lastRefresh = System.currentTimeMillis() - 3000;
            @Override
            public final void handleMessage(Message msg) {
                if (msg.arg1 == 2) {
                    BaseBundle b = msg.getData();
                    OrderManager.this.pendingRequests--;
                    if (b == null) return;
                    if (msg.arg2 == 1) {
                        String code = b.getString("UUID");
                        final double x = b.getDouble("jamsTime");
                        final double y = b.getDouble("Len");
                        for (int i = 0; i < OrderManager.this.orders.size(); i++) {
                            final OrderState order = OrderManager.this.orders.get(i);
                            if (order.tariff.clientCode.equals(code)) {
                                order.tariff.volume = x;
                                order.tariff.weight = y;
                                order.tariff.acceptTime = android.support.v4.media.c.d(60);
                                System.currentTimeMillis();
                                System.currentTimeMillis();
                                order.tariff.arrivalTime = TimeUtil.deadlineAfter((int) order.tariff.volume);
                            }
                        }
                        for (int i = 0; i < OrderManager.this.orders2.size(); i++) {
                            final HistoryState history = (HistoryState) OrderManager.this.orders2.get(i);
                            if (history.title.equals("" + code)) {
                                history.longitude = x;
                                history.latitude = y;
                                history.updatedAt = android.support.v4.media.c.d(60);
                                System.currentTimeMillis();
                                System.currentTimeMillis();
                                history.createdAt = TimeUtil.deadlineAfter((int) history.longitude);
                            }
                        }
                        if (lastRefresh < System.currentTimeMillis()) {
                            ((MainActivity) OrderManager.this.context).refreshAllFragments();
                            lastRefresh = (System.currentTimeMillis() + 2000);
                        }
                    }
                    if (msg.arg2 == 3) {
                        OrderManager.this.settings2.pageIndex = 0;
                    }
                    OrderManager.this.sendOrderRequests();
                }
            }
        };
        this.currentLatitude = 0.0;
        this.currentLongitude = 0.0;
        this.retryCount = 0;

        this.context = c;
        this.settings2 = settingsManager;
        this.soundPool = new SettingsStore(c, 9);
        this.database = ((TMainClassApp) c.getApplicationContext()).uploader;
        try {
            loadTariffs2();
        } catch (Exception ex) {
            this.checkSum = 0;
        }
        try {
            reloadOrders();
        } catch (Exception ex) {
            android.support.v4.media.c.r(ex,
                    android.support.v4.media.c.l("Ошибка загрузки заказов :"), "iTaxi_TMess");
        }
        try {
            loadSoundEvents();
        } catch (Exception ex) {
            android.support.v4.media.c.r(ex,
                    android.support.v4.media.c.l("Ошибка загрузки звуковых событий :"), "iTaxi_TMess");
        }
        try {
            loadBsoList();
        } catch (Exception ex) {
            android.support.v4.media.c.r(ex,
                    android.support.v4.media.c.l("Ошибка загрузки БСО :"), "iTaxi_TMess");
        }
        this.news.clear();
        this.database.loadNews(this.news);
        addNewOrders();
        try {
            loadStatusesXml();
        } catch (Exception ex) {
            android.support.v4.media.c.r(ex,
                    android.support.v4.media.c.l("Ошибка загрузки статусов:"), "iTaxi_TMess");
        }
        try {
            loadStatusRulesXml();
        } catch (Exception ex) {
            android.support.v4.media.c.r(ex,
                    android.support.v4.media.c.l("Ошибка загрузки переходов межуду статусами:"), "iTaxi_TMess");
        }
    }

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
                Log.e("iTaxi_TMess", android.support.v4.media.c.l("LoadSoundEvents - Ошибка SAXException ")
                        .append(ex.getMessage()).toString());
                return;
            }
            catch (IOException | ParserConfigurationException ex) {
                return;
            }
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

    public static String formatSeconds(int value) {
        int days = value / 86400;
        String d = "";
        if (days > 0) {
            d = days + " ";
            value = value - days * 86400;
        }
        int hours = value / 3600;
        StringBuilder hourBuilder = android.support.v4.media.c.l(d);
        if (hours <= 9) {
            hourBuilder.append("0");
        }
        String withHours = android.support.v4.media.c.j(hourBuilder, hours, ":");
        int rest = value - hours * 3600;
        int minutes = rest / 60;
        StringBuilder minuteBuilder = android.support.v4.media.c.l(withHours);
        if (minutes <= 9) {
            minuteBuilder.append("0");
        }
        String withMinutes = android.support.v4.media.c.j(minuteBuilder, minutes, ":");
        int seconds = rest - minutes * 60;
        StringBuilder secondBuilder = android.support.v4.media.c.l(withMinutes);
        if (seconds <= 9) {
            secondBuilder.append("0");
        }
        return secondBuilder.append(seconds).toString();
    }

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
        String withHours = (Math.abs(hours) > 9 ? android.support.v4.media.c.l(r) : android.support.v4.media.c.m(r, "0"))
                .append(Math.abs(hours)).append(":").toString();
        String withMinutes = (Math.abs(minutes) > 9 ? android.support.v4.media.c.l(withHours) : android.support.v4.media.c.m(withHours, "0"))
                .append(Math.abs(minutes)).append(":").toString();
        return (Math.abs(seconds) > 9 ? android.support.v4.media.c.l(withMinutes) : android.support.v4.media.c.m(withMinutes, "0"))
                .append(Math.abs(seconds)).toString();
    }

    public final boolean parseOrders(Element orders) {
        NodeList ls = orders.getChildNodes();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        System.currentTimeMillis();
        this.lastOrderUpdate = System.currentTimeMillis();
        Boolean hasNewOrders = Boolean.FALSE;
        aux.clear();
        int i;
        for (i = 0; i < ls.getLength(); i++) {
            Node node = ls.item(i);
            if (node.getNodeName().equals("Order")) {
                HistoryState order = new HistoryState();
                order.title = node.getAttributes().getNamedItem("ID").getNodeValue();
                order.zoneOwner = node.getAttributes().getNamedItem("OrderInfo").getNodeValue();
                try {
                    order.zoneLabel = node.getAttributes().getNamedItem("Comment").getNodeValue();
                } catch (Exception ex) {
                }
                order.count = android.support.v4.media.c.c(node, "NearestTime");
                try {
                    order.timeStamp = dateFormat.parse(node.getAttributes().getNamedItem("TimePodachi").getNodeValue()).getTime();
                } catch (DOMException | ParseException e) {
                    e.printStackTrace();
                }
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
                HistoryState f = findContact(order.title);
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
        for (i = 0; i < aux.size(); i++)
        {
            HistoryState location = findRouteByCode(((HistoryState) aux.get(i)).title);
            if (location != null) {
                ((HistoryState) aux.get(i)).rowIcon = location.rowIcon;
                ((HistoryState) aux.get(i)).rowCount = location.rowCount;
            }
        }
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
            if (((HistoryState) orders2.get(i)).count == 0) {
                HistoryState separator = new HistoryState();
                separator.pageSize = 2;
                orders2.add(i, separator);
                break;
            }
        }
        sendOrderRequests();
        return hasNewOrders;
    }

    public final Boolean playNewOrderSound() {
        lastSoundTime = android.support.v4.media.c.d(2);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String path = shared.getString("NewOrderList", "Silent");
        if (path.equals("")) path = "Silent";
        Uri uri = Uri.parse(android.support.v4.media.c.l("android.resource://")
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

    public final void playStatusChangeSound() {
        lastSoundTime = android.support.v4.media.c.d(2);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String path = shared.getString("OnChangeStatusOrder", "Silent");
        if (path.equals("")) path = "Silent";
        Uri uri = Uri.parse(android.support.v4.media.c.l("android.resource://")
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
}
