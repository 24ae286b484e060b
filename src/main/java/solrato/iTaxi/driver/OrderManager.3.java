package solrato.iTaxi.driver;
import android.support.v4.media.c;
import android.util.Log;
import api.internal.SettingsStore;
import app.orders.ItemData;
import app.orders.TaxiDatabase;
import app.orders.TaxiOrder;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class OrderManager
{

    //Сообщение о снятом заказе
    public String orderRemovedHtml = "<b><font color=#FF0000 size=4><div align='center'>Данный заказ был снят!</font></b></p>";
    
    public SettingsStore settingsStore;
    
    public TaxiDatabase md;
    
    public double lasttempTarif;
    
    public ArrayList<Object>     objectList;
    
    //Список Тарифов
    public ArrayList<Object>     routes = new ArrayList();
    //Список Типов оплат
    public ArrayList<Object>     typePays = new ArrayList();
    //Список Контрольных зон
    public ArrayList<Object>     controlZones = new ArrayList();
    //Список Округлений наценок
    public ArrayList<Object>     marginRounds = new ArrayList();
    //Список Дополнительного оборудования
    public ArrayList<Object>     equipmentTypes = new ArrayList();
    
    public final class MarginRound
    {
        public int id;
        public int limit;
        public double param;
        
    }
    
    public final class ZoneCost {
        public String caption;
        public int	flagActive;
        public int	kind; // ID
        public int	startSec; //Время начала активности Зоны
        public int	endSec; //Время конца активности Зоны
        public ArrayList<GeoPoint>  waypoints;
    }
    
    /**
     * Класс содержащий координаты и параметры точек зоны.
     *
     */
    public final class GeoPoint {
        public int order;
        public double lat; // Широта
        public double longitude; // Долгота
        public double distance;
        public int marginRoundId;
    }
    
    public final class ControlZone
    {
        public String name;
        public int id;
        public double[] xs;
        public double[] ys;
        
    }
    
    
    
    public final class Tariff {
        public String code = "0";
        public String name = "";
        public int state = 0;
        public int flags = 0;
        public int flags2 = 0;
        public ArrayList<FixMoney>  addons;
        public ArrayList<TimeMoney> checkpoints;
        public ArrayList<DistMoney> segments;
        public ArrayList<OptEquip>  blocks = new ArrayList();
        public int marginRoundId = 0;
        public String note = "";
    
        
        public ArrayList<ItemData> alerts;
        
        public ArrayList<ZoneCost>    extras;
    }
    
    public final class FixMoney {
        public int kind; // FlagActive
        public double money; // деньги
        public int startSec; // Время начала активности FixMoney
        public int endSec; // Время конца активности FixMoney
        public int typePayId = 0; // Тип оплаты
        public String  caption; // Название
        public long endMillis;
        public long startMillis;
    }
    
    public final class TimeMoney {
        public int id;
        public String name;
        public double minuteLen; // минуты
        public double minuteCost; // Цена
        public int flagActive;
        public int startSec; // Время начала активности
        public int endSec; // Время конца активности
        public int zoneIn; /// id Зоны вхождения
        public int zoneNotIn;
        public int useNotGps; // Брать ли не по GPS
        public double startMinute; //Стартовая минута
        public int marginRoundId;
        public int marginRoundMoneyId;
        public long startMillis;
        public long endMillis;
    }
    
    public final class DistMoney
    {
        public int	type; // ID
        public String name; // имя обсчёта
        public double distance;
        public int	startSec; // Время начала активности
        public int	endSec; // Время конца активности
        public int	zoneIn; /// id Зоны вхождения
        public int	zoneNotIn;
        public int	paramStartOnlyZone;
        public double runLen;
        public int marginRoundId;
        public double	minuteStart;
        public int flagActive;
        public double runStart;
        public int marginRoundMoneyId;
        public long startMillis;
        public long endMillis;
    }
    
    public final class OptEquip {
        public int id;
        public int sope;
        public int endTime;
        public ArrayList<TaxiOrder> items; // список Доп парам.
    }
    
    public final class TypePay {
        public int id;
        public int code;
        public String name;
        public double rate;
        public int order;
        
        public int enabled = 1;
        public int     payId1 = 0;
        public int payId2 = 0;
        public int     valueTypePayId1 = 0;
        public double valuePayId1 = 0;
        
        
        
    }
    
    public final void loadTariffs()
    {
        ArrayList<String> tariffsApply = md.getTariffs();
        
        Document         dom;
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        Tariff tFinal = null;
        InputSource tS = new InputSource();
        
        NodeList n1;
        Node nd2;

        DateFormat df1 = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH);
        String oText = "";
        Node Child;
        int u_id;
        
        int cntPayTypes = 0;
        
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
                
                    if (n2x.getNodeName().equals("TypePay")) {
                        for (int vv=0;vv<n1.item(q).getChildNodes().getLength();vv++) {
                            TypePay tP = null;
                            if (!n1.item(q).getChildNodes().item(vv).getNodeName().equals("#text")) {
                                nd2 = n1.item(q).getChildNodes().item(vv);
                                tP = new TypePay();
                                tP.name = nd2.getAttributes().getNamedItem("Name").getNodeValue();
                                nd2.getAttributes().getNamedItem("ShortName").getNodeValue();
                                tP.id = Integer.parseInt(nd2.getAttributes().getNamedItem("ID").getNodeValue());
                                tP.code = c.c(nd2,"ShowCalc");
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
                                
                                
                                
                                TypePay tP2 = findLabel(tP.id);
                                
                                if (tP2==null) {
                                    typePays.add(tP);
                                }
                                
                                cntPayTypes = vv;
                            }
                            
                        }
                        
                        
                        
                        
                        
                        Log.d("iTaxi_TMess", "ApplyTariff - TypePay Loaded: " + cntPayTypes);
                        
                        
                        
                        
                        
                    }
                
                
                    if (n2x.getNodeName().equals("Tariffs")) {
                    
                        for (int vvt=0;vvt<n1.item(q).getChildNodes().getLength();vvt++) {
        
                        
                            Child = null;
                            if (!n1.item(q).getChildNodes().item(vvt).getNodeName().equals("#text")) {
                                Child = n1.item(q).getChildNodes().item(vvt);
            
                                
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
                            
                            
                                oText = tFinal.code;
                            
                                tFinal.flags2 = c.c(Child,"TimeStartIsDial");
                                tFinal.flags = c.c(Child,"TimeStartIsDialShort");
                                tFinal.state = c.c(Child,"IsBoard");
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
                                
                                        if (Child.getChildNodes().item(vv).getNodeName().equals("#text")) continue;
                                    
                                        if (Child.getChildNodes().item(vv).getAttributes().getNamedItem("Name").getNodeValue().equals("FixMoney")) {
                                            FixMoney fixM = new FixMoney();
                                        
                                            double timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("Money").getNodeValue());
                                            fixM.money = timeStartSec;
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2011 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("StartTime").getNodeValue());
                                                fixM.startMillis = tempDate2.getTime();
                                            } catch (ParseException ignored) {}
                                        
                                            try {
                                                Date tempDate2 = df1.parse("01.01.2011 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("EndTime").getNodeValue());
                                                fixM.endMillis = tempDate2.getTime();
                                            
                                            } catch (ParseException ignored) {}
                                        
                                            fixM.startSec = minutesOfDay(fixM.startMillis);
                                            fixM.endSec   = minutesOfDay(fixM.endMillis);
                                        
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
                                        
                                            timeM.flagActive = c.b(Child, vv, "FlagActive");
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MinuteLen").getNodeValue());
                                            timeM.minuteLen= timeStartSec;
                                        
                                            timeM.zoneIn = c.b(Child, vv,"ZoneIn_ID");
                                            timeM.zoneNotIn = c.b(Child, vv,"ZoneNotIn_ID");
                                            timeM.id = c.b(Child, vv,"ID");
                                        
                                            timeM.useNotGps = c.b(Child, vv,"UseNotGPS");
                                        
                                            timeM.marginRoundId = c.b(Child, vv,"MarginRound_ID");
                                        
                                            timeM.name = Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                        
                                        
                                        
                                            try {
                                                timeM.marginRoundMoneyId = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginRoundMoney_ID").getNodeValue());
                                            } catch (Exception e) {
                                                timeM.marginRoundMoneyId = 0;
                                            }
                                            tFinal.checkpoints.add(timeM);
                                        }
                                    
                                        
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
                                        
                                            distM.flagActive = c.b(Child, vv,"FlagActive");
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MinuteStart").getNodeValue());
                                            distM.minuteStart = timeStartSec;
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("RunLen").getNodeValue());
                                            distM.runLen= timeStartSec;
                                        
                                            timeStartSec = Double.parseDouble(Child.getChildNodes().item(vv).getAttributes().getNamedItem("RunStart").getNodeValue());
                                        
                                            distM.runStart = timeStartSec;
                                        
                                        
                                            distM.zoneIn = c.b(Child, vv,"ZoneIn_ID");
                                            distM.zoneNotIn = c.b(Child, vv,"ZoneNotIn_ID");
                                            distM.type = c.b(Child, vv,"ID");
                                            distM.paramStartOnlyZone = c.b(Child, vv,"ParamStartOnlyZone");
                                        
                                        
                                            distM.marginRoundId = c.b(Child, vv,"MarginRound_ID");
                                        
                                            distM.name = Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginCaption").getNodeValue();
                                        
                                        
                                        
                                            try {
                                                distM.marginRoundMoneyId = Integer.parseInt(Child.getChildNodes().item(vv).getAttributes().getNamedItem("MarginRoundMoney_ID").getNodeValue());
                                            } catch (Exception e) {
                                                distM.marginRoundMoneyId = 0;
                                            }
                                        
                                        
                                            tFinal.segments.add(distM);
                                        }
                                    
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
                                    
                                        if (Child.getChildNodes().item(vv).getAttributes().getNamedItem("Name").getNodeValue().equals("TTP")) {
                                        
                                        
                                            
                                            for (int vh=0;vh<Child.getChildNodes().item(vv).getChildNodes().getLength();vh++) {
                                                ItemData iD = new ItemData();
                                                iD.id = Integer.parseInt(Child.getChildNodes().item(vv).getChildNodes().item(vh).getAttributes().getNamedItem("TP_ID").getNodeValue());
                                            
                                                tFinal.alerts.add(iD);
                                            
                                            }
                                        
                                        
                                        }
                                    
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
                                                    zC.startSec = minutesOfDay(tempDate2.getTime());
                                                } catch (ParseException ignored) {}
                                            
                                                try {
                                                    Date tempDate2 = df1.parse("01.01.2001 " + Child.getChildNodes().item(vv).getAttributes().getNamedItem("EndTime").getNodeValue());
                                                    zC.endSec = minutesOfDay(tempDate2.getTime());
                                                } catch (ParseException ignored) {}
                                            
                                            
                                            
                                            
                                            
                                            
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
                                routes.add(0, tFinal);
                            }
        
                        }
                    }
                
                
                
                
                    if (n2x.getNodeName().equals("ControlZone")) {
                        for (int idx = 0; idx < n1.item(q).getChildNodes().getLength(); idx++) {
                            if (!n1.item(q).getChildNodes().item(idx).getNodeName().equals("#text")) {
                                nd2 = n1.item(q).getChildNodes().item(idx);
                                ControlZone cT = new ControlZone();
                                cT.id = c.c(nd2,"ID");
                                cT.name = nd2.getAttributes().getNamedItem("Name").getNodeValue();
                                //Добываем байты и преобразуем в числа с плавающей точкой
                                char[] buffer =settingsStore.decodeBinary(nd2.getAttributes().getNamedItem("BinData").getNodeValue());
                                cT.xs =  new double[buffer.length/8];
                                cT.ys =  new double[buffer.length/8];
                                long buffer22;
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
                                
                                    cT.xs[b] += ((double) settingsStore.readCoordinate(buffer,b*8))/10000000.0d;
                                    cT.ys[b] += ((double)settingsStore.readCoordinate(buffer,(b*8+4)))/10000000.0d;
                                
                                }
                            
                            
                                ControlZone cT10 = findPolygon(cT.id);
                            
                                if (cT10==null) {
                                    controlZones.add(cT);
                                }
                            
                            }
                        }
            
                    }
                
                
                
                    if (n2x.getNodeName().equals("MarginRound")) {
                        for (int idx = 0; idx < n1.item(q).getChildNodes().getLength(); idx++) {
                            nd2 = n1.item(q).getChildNodes().item(idx);
                            if (!n1.item(q).getChildNodes().item(idx).getNodeName().equals("#text")) {
                            
                            
                            
                                MarginRound mR = new MarginRound();
                                mR.id = c.c(nd2,"ID");
                                nd2.getAttributes().getNamedItem("Name").getNodeValue();
                                mR.limit = Integer.parseInt(nd2.getAttributes().getNamedItem("TypeRound").getNodeValue());
                                mR.param = Double.parseDouble(nd2.getAttributes().getNamedItem("Param").getNodeValue());
                            
                                MarginRound mR1 = findSurcharge(mR.id);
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
                                oE.orderId= c.c(nd2,"ID");
                                oE.orderName = nd2.getAttributes().getNamedItem("Name").getNodeValue();
                            
                                u_id = oE.orderId;
                            
                                TaxiOrder oE2 = null;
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
                
                
                Log.d("iTaxi_TMess", "ApplyTariff " + oText + " - need to delete");
            
            }
        
            }
        
    }
}
