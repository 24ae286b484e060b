package solrato.iTaxi.driver;
import android.content.Context;
import android.util.Log;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import api.internal.SettingsStore;
import app.orders.ItemData;
import app.orders.TaxiOrder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class OrderManager
{

    /**
     * Inner (non-static) classes, so each instance is created through, and bound to, an
     * OrderManager.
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
         * These defaults stay when the optional attributes at the end of a TypePay entry are
         * missing or unparsable.
         */
        public TypePay() {
            this.enabled = 1;
            this.payId1 = 0;
            this.payId2 = 0;
            this.valueTypePayId1 = 0;
            this.valuePayId1 = 0.0;
        }
    }
    public final class FixMoney {
        public String caption;
        public int kind;
        public int startSec;
        public int endSec;
        public double money;
        public long startMillis;
        public long endMillis;
        public int typePayId;

        public FixMoney() {
            // Kept when TypePay_ID is missing or unparsable.
            this.typePayId = 0;
        }
    }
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
    public final class OptEquip {
        public int id;
        public int endTime;
        public int sope;
        public ArrayList<TaxiOrder> items;
    }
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
         * addons, checkpoints, segments, alerts and extras stay null here. loadTariffs assigns
         * them and also replaces blocks with a new list.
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
    public final class ControlZone
    {
        public int id;
        public String name;
        public double[] xs;
        public double[] ys;
    }
    public final class MarginRound
    {
        public int id;
        public int limit;
        public double param;
    }
    public final class ZoneCost
    {
        public int kind;
        public String caption;
        public int flagActive;
        public int startMinute;
        public int endMinute;
        public ArrayList<GeoPoint> waypoints;
    }
    public final class GeoPoint
    {
        public int order;
        public double lat;
        public double longitude;
        public double distance;
        public int marginRoundId;

        public GeoPoint() {
            // Kept when a waypoint has no usable MarginRound_ID.
            this.marginRoundId = 0;
        }
    }

    public String orderRemovedMessage = "<b><font color=#FF0000 size=4><div align='center'>\u0414\u0430\u043d\u043d\u044b\u0439 \u0437\u0430\u043a\u0430\u0437 \u0431\u044b\u043b \u0441\u043d\u044f\u0442!</font></b></p>";
    /**
     * Must be set before loadTariffs, which reads the "iTaxi" shared preferences through it.
     */
    public Context context;
    public long checkSum;
    public String bsoChecksumText;
    /**
     * Used by loadTariffs for each ControlZone point.
     */
    public SettingsStore soundPool;
    /**
     * Holds TypePay objects; callers cast on read.
     */
    public ArrayList<Object> typePays = new ArrayList<>();
    /**
     * Holds Tariff objects, one per element child of Tariffs that parsed fully.
     */
    public ArrayList<Object> routes = new ArrayList<>();
    /**
     * Holds ControlZone objects.
     */
    public ArrayList<Object> controlZones = new ArrayList<>();
    /**
     * Holds MarginRound objects.
     */
    public ArrayList<Object> marginRounds = new ArrayList<>();
    /**
     * Holds TaxiOrder items with only orderId and orderName set.
     */
    public ArrayList<Object> equipmentTypes = new ArrayList<>();
    public ArrayList<Object> objectList;

    /**
     * Rebuilds all tariff lists from the XML stored under "Tariff_.xml" in the "iTaxi"
     * preferences. Only parser setup and parse errors are caught. A missing required attribute or
     * an unparsable number throws out of this method.
     */
    public final void loadTariffs() {
        // SimpleDateFormat uses the device default time zone, so the millisecond values parsed
        // with it depend on that zone.
        final DateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
        // The lists are cleared before parsing. Any failure below therefore leaves them empty or
        // partly filled, never holding the previous tariffs.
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
            // A missing preference yields an empty string, which the parser rejects with a
            // SAXException. That is logged, and the method returns with all lists empty.
            // MODE_MULTI_PROCESS makes the preferences reload from disk, so a value written by
            // another process is seen.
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
        // CheckSumm is required and must be a decimal long. A missing attribute gives a
        // NullPointerException and a non-numeric one a NumberFormatException. Neither is caught
        // here, so loading stops with the lists already cleared.
        this.checkSum = Long.parseLong(documentElement.getAttributes().getNamedItem("CheckSumm").getNodeValue());
        // The raw text is kept beside the number, so "00123" stays "00123" here while checkSum
        // holds 123.
        this.bsoChecksumText = documentElement.getAttributes().getNamedItem("CheckSumm").getNodeValue();
        final NodeList childNodes = documentElement.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node item2 = childNodes.item(i);
            // Whitespace between elements shows up as #text children and is skipped. Every other
            // child must be an element carrying the attributes read below.
            if (item2.getNodeName().equals("#text")) {
                continue;
            }
            if (item2.getNodeName().equals("TypePay")) {
                for (int j = 0; j < item2.getChildNodes().getLength(); ++j) {
                    final Node item3 = item2.getChildNodes().item(j);
                    if (!item3.getNodeName().equals("#text")) {
                        final TypePay o = new TypePay();
                        o.name = item3.getAttributes().getNamedItem("Name").getNodeValue();
                        // The value is discarded, but a missing ShortName still throws and ends
                        // the whole load.
                        item3.getAttributes().getNamedItem("ShortName").getNodeValue();
                        o.id = Integer.parseInt(item3.getAttributes().getNamedItem("ID").getNodeValue());
                        o.code = Integer.parseInt(item3.getAttributes().getNamedItem("ShowCalc").getNodeValue());
                        try {
                            o.rate = Double.parseDouble(item3.getAttributes().getNamedItem("MaxMoneyPay").getNodeValue());
                        }
                        catch (Exception ex5) {
                            // A missing or non-numeric MaxMoneyPay falls back to 100000.0.
                            o.rate = 100000.0;
                        }
                        try {
                            o.order = Integer.parseInt(item3.getAttributes().getNamedItem("is_UseCardReader").getNodeValue());
                        }
                        catch (Exception ex6) {
                            o.order = 0;
                        }
                        // These five share one try, so the first missing or bad attribute stops
                        // the rest. If Pay_ID2 is absent, enabled and payId1 are set, while
                        // payId2, valueTypePayId1 and valuePayId1 keep their constructor defaults.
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
                        // Name, ID, TimeStartIsDial, TimeStartIsDialShort and IsBoard are
                        // required. MarginRound_ID defaults to 0, and a missing CO keeps the empty
                        // note.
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
                                // Tariff entries are dispatched on their Name attribute, not on
                                // the element name. Every child element needs Name, and one whose
                                // Name matches none of the cases is ignored.
                                if (item4.getChildNodes().item(l).getAttributes().getNamedItem("Name").getNodeValue().equals("FixMoney")) {
                                    final FixMoney e = new FixMoney();
                                    e.money = Double.parseDouble(item4.getChildNodes().item(l).getAttributes().getNamedItem("Money").getNodeValue());
                                    try {
                                        // A fixed date is prepended so a time-only value such as
                                        // 08:30:00 fits the full pattern. If the text does not
                                        // parse, startMillis stays 0. A missing attribute throws
                                        // NullPointerException, which is not caught here.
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
                                        // Same conversion as for FixMoney: a time that does not
                                        // parse leaves the millis at 0.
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
                                    // Unlike MarginRoundMoney_ID below, MarginRound_ID is required
                                    // here.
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
                                    // ID and MarginCaption are discarded but still required; a
                                    // missing one throws and ends the load.
                                    Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("ID").getNodeValue());
                                    item4.getChildNodes().item(l).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                    e4.sope = Integer.parseInt(item4.getChildNodes().item(l).getAttributes().getNamedItem("SOPE").getNodeValue());
                                    try {
                                        final Date parse8 = simpleDateFormat.parse("01.01.2001 " + item4.getChildNodes().item(l).getAttributes().getNamedItem("StartTime").getNodeValue());
                                        // id holds the converted start time of the block, not an
                                        // attribute ID. It stays 0 if StartTime does not parse.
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
                                                // A missing or bad DA defaults to 1 and AE to 0. ID,
                                                // M and P are required.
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
                                if (item4.getChildNodes().item(l).getAttributes().getNamedItem("Name").getNodeValue().equals("TTP")) {
                                    // Each child must carry TP_ID, and only the id of each
                                    // ItemData is set.
                                    for (int n2 = 0; n2 < item4.getChildNodes().item(l).getChildNodes().getLength(); ++n2) {
                                        final ItemData e6 = new ItemData();
                                        e6.id = Integer.parseInt(item4.getChildNodes().item(l).getChildNodes().item(n2).getAttributes().getNamedItem("TP_ID").getNodeValue());
                                        o2.alerts.add(e6);
                                    }
                                }
                                try {
                                    // Everything in this block, waypoints included, falls under
                                    // the catch below. One bad point drops the whole zone, not
                                    // just that point, and loading goes on with the next entry.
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
                        // A tariff is added only after all its entries have parsed. An uncaught
                        // exception in any entry ends loadTariffs before this line.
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
                        // BinData is required. soundPool is called for every point below, so it
                        // must be set whenever the stored XML has a ControlZone section.
                        final char[] decodeBinData = SettingsStore.decodeBinData(item5.getAttributes().getNamedItem("BinData").getNodeValue());
                        o3.xs = new double[decodeBinData.length / 8];
                        o3.ys = new double[decodeBinData.length / 8];
                        // Each point takes 8 decoded chars, 4 for x and 4 for y. A remainder
                        // shorter than 8 is ignored, so 20 chars give 2 points and the last 4
                        // chars are dropped.
                        for (int n5 = 0; n5 < decodeBinData.length / 8; ++n5) {
                            // The first char of each 4-char half becomes the whole-number part,
                            // widened to double from its char code.
                            o3.xs[n5] = decodeBinData[n5 * 8];
                            o3.ys[n5] = decodeBinData[4 + n5 * 8];
                            // Zeroing must come before the swaps below. It clears the char already
                            // copied into xs and ys, and the swaps then move that zero to the end
                            // of its half. For a group a b c d e f g h the buffer ends as d c b 0
                            // h g f 0.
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
                            // The value returned for each reordered half is divided by 10,000,000
                            // and added to the whole part, so a return of 5,000,000 adds 0.5. The
                            // decoded buffer is changed in place and is not read after this loop.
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
                        // Name is discarded but required. TypeRound and Param must be numeric.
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
        // Reached only when the whole document parsed without an uncaught exception. The three
        // caught parser errors return before this point.
        afterTariffsLoaded();
    }
}
