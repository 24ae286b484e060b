/*
 * Keeps a driver app's runtime settings and its menu button list, gathered from XML strings
 * returned by a BsoDao, an optional XML file on external storage, and the default
 * SharedPreferences. Each constructor registers a preference listener, loads timing values from
 * XML, and then copies preference values into public fields. Only the single-argument constructor
 * also builds the menu. Later preference edits rerun readPreferences through the listener, while
 * the menu changes only when loadMenuButtons is called again. filterByGroup copies the menu items
 * of one hundred-wide ID group into a caller's list, and callers read the public fields directly.
 */
package app.orders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class SettingsManager {
    public Context context;
    /**
     * The initializer value 9 is replaced by readPreferences with the stored value or 10, so 9
     * remains only if construction fails before readPreferences runs.
     */
    public int timeRefreshList = 9;
    /**
     * Replaced by readPreferences with the stored "HistoryOrdersLoad" value, or 15 when it is
     * missing or not numeric.
     */
    public int historyOrdersLoad = 0;
    /**
     * Holds 1 or 0 mapped from a boolean preference rather than the boolean itself; silentRefresh
     * below works the same way.
     */
    public int listShowTimeOrder = 1;
    public int silentRefresh = 1;
    public int useExtPrinter = 0;
    public boolean autoOnTaxometr = true;

    /**
     * Both status timings keep 5 unless the timing XML has a TTimeMoveStatus or TTimeStopStatus
     * element.
     */
    public int timeMoveStatus = 5;
    public int timeStopStatus = 5;
    public Boolean isScreenOn = false;
    public int pageIndex = 1;
    /**
     * Stays null until a constructor assigns it, and readPreferences and loadMenuButtons both
     * dereference it.
     */
    public SharedPreferences prefs = null;
    public BsoDao xmlSource = null;

    /**
     * Reads the XML string for config 4 and overwrites the matching timing field for each
     * recognised element. Fields whose element is absent keep their current values.
     */
    public void loadTimings() {
        String xmlConfig = "";
        String state = Environment.getExternalStorageState();
        xmlConfig = xmlSource.getConfig(4);
        // An empty config string leaves every timing field unchanged.
        if (!xmlConfig.equals("")) {
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlConfig));

            Document doc = null;
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // A parse failure returns before any field is touched, so the timings stay
                // all-or-nothing with respect to parsing.
                doc = db.parse(is);
            } catch (SAXException e1) {
                e1.printStackTrace();
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return;
            }
            Node mainNode = doc.getDocumentElement();
            // Only direct children of the root element are examined. Nested elements are never
            // reached.
            NodeList root = mainNode.getChildNodes();
            for (int i = 0; i < root.getLength(); i++) {
                Node item = root.item(i);
                // Whitespace between elements shows up as "#text" nodes and is skipped. Any other
                // node name that matches none of the checks below is ignored.
                if (!item.getNodeName().equals("#text")) {
                    if (item.getNodeName().equals("TInMoveTime")) {
                        // Each element carries its value in a "Param" attribute. For example,
                        // <TInMoveTime Param="12"/> sets inMoveTime to 12. A missing attribute
                        // makes getNamedItem return null and throws, leaving fields after this one
                        // unchanged.
                        inMoveTime = Integer.parseInt(item.getAttributes().getNamedItem("Param").getNodeValue());
                    }
                    if (item.getNodeName().equals("TInStopTime")) {
                        inStopTime = Integer.parseInt(item.getAttributes().getNamedItem("Param").getNodeValue());
                    }
                    if (item.getNodeName().equals("TLenDistanceSend")) {
                        lenDistanceSend = Integer.parseInt(item.getAttributes().getNamedItem("Param").getNodeValue());
                    }
                    if (item.getNodeName().equals("TDeltaAngleSend")) {
                        deltaAngleSend = Integer.parseInt(item.getAttributes().getNamedItem("Param").getNodeValue());
                    }
                    if (item.getNodeName().equals("TSpeedExcess")) {
                        speedExcess = Integer.parseInt(item.getAttributes().getNamedItem("Param").getNodeValue());
                    }
                    if (item.getNodeName().equals("TExcessStop")) {
                        excessStop = Integer.parseInt(item.getAttributes().getNamedItem("Param").getNodeValue());
                    }
                    if (item.getNodeName().equals("TTimeMoveStatus")) {
                        timeMoveStatus = Integer.parseInt(item.getAttributes().getNamedItem("Param").getNodeValue());
                    }
                    if (item.getNodeName().equals("TTimeStopStatus")) {
                        timeStopStatus = Integer.parseInt(item.getAttributes().getNamedItem("Param").getNodeValue());
                    }
                }
            }
        }
    }

    /**
     * Any key change reruns all of readPreferences. The listener is held in a field because
     * SharedPreferences keeps only weak references to registered listeners.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            readPreferences();
        }
    };

    /**
     * Field initializers run before the constructor body, so these defaults are set before
     * loadTimings can overwrite them.
     */
    public int inMoveTime = 10;
    public int inStopTime = 35;
    public int lenDistanceSend = 150;
    public int deltaAngleSend = 25;
    public int speedExcess = 110;
    public int excessStop = 5;

    /**
     * Master list built by loadMenuButtons. filterByGroup hands out copies rather than these
     * instances.
     */
    public ArrayList<MenuItem2> menuItems;
    public int currentGroup = 0;

    /**
     * Unlike the single-argument form, this one does not call loadMenuButtons, so menuItems stays
     * empty until a caller does. One catch covers everything, so an exception from loadTimings
     * also skips readPreferences.
     */
    public SettingsManager(Context context, BsoDao xmlSource) {

        menuItems = new ArrayList<MenuItem2>();
        try {
            this.context = context;

            this.xmlSource = xmlSource;
            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            // Registering before the loads means edits made while loading already trigger
            // readPreferences.
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);

            loadTimings();
            readPreferences();

        } catch (Exception e) {
            Log.e("iTaxi_TMConfig", "Ошибка TManagmentConfig2:" + e.toString());
        }
    }

    /**
     * Takes the BsoDao from the application object's uploader field. If the application is not a
     * TMainClassApp, the cast throws and is logged, which leaves prefs null.
     */
    public SettingsManager(Context context) {

        menuItems = new ArrayList<MenuItem2>();
        try {
            this.context = context;

            this.xmlSource = ((TMainClassApp) context.getApplicationContext()).uploader;

            prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);

            // This inner catch keeps malformed timing XML from stopping readPreferences and
            // loadMenuButtons.
            try {
                loadTimings();
            } catch (Exception e) {
                Log.e("iTaxi_TMConfig", "loadTimings:" + e.toString());
            }

            readPreferences();

            loadMenuButtons();
        } catch (Exception e) {
            Log.e("iTaxi_TMConfig", "Ошибка TManagmentConfig1:" + e.toString());
        }
    }

    /**
     * Clears items and fills it with copies of the menu entries whose id falls in the chosen
     * group. It also records the group in currentGroup.
     */
    public void filterByGroup(int group, ArrayList<Object> items) {
        currentGroup = group;
        items.clear();
        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem2 currentItem = menuItems.get(i);
            // Group g selects ids from g*100 up to g*100+98. For group 1 that is 100 through 198,
            // which takes the default ids 101 to 106 and 113.
            if ((currentItem.id >= currentGroup * 100) && (currentItem.id < 99 + currentGroup * 100)) {
                // A fresh MenuItem2 is built for each match, so changes made through the caller's
                // list do not alter menuItems.
                MenuItem2 item = new MenuItem2();
                item.caption = currentItem.caption;
                item.id = currentItem.id;
                item.iconName = currentItem.iconName;
                item.actionCode = currentItem.actionCode;
                item.url = currentItem.url;

                items.add(item);
            }
        }
    }

    /**
     * Rebuilds menuItems from the config 3 string, or else from BConfig.xml on external storage,
     * or else from the built-in defaults, in that order of preference.
     */
    public void loadMenuButtons() {
        try {
            // Clearing first means every early exit below leaves only what this call added.
            menuItems.clear();
            int pos;
            String state = Environment.getExternalStorageState();
            Document doc;
            String xmlConfig = xmlSource.getConfig(3);
            // The config string is only used when external storage reports MEDIA_MOUNTED.
            // Otherwise control goes straight to the default menu.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File sdCard = Environment.getExternalStorageDirectory();
                // Resolves to <external storage>/Solrato/iTaxi/Config/BConfig.xml.
                File dir = new File(sdCard, "/Solrato/iTaxi/Config/");
                File file = new File(dir, "BConfig.xml");
                boolean fExists = file.exists();

                // Breaking out of this labeled block skips the parsed-menu path and falls through
                // to the defaults.
                configured:
                if (!xmlConfig.equals("") || fExists) {
                    // A non-empty config string takes priority over the file even when the file
                    // exists.
                    if (xmlConfig.equals("")) {
                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            doc = db.parse(file);
                        } catch (SAXException e1) {
                            e1.printStackTrace();
                            break configured;
                        } catch (IOException e1) {
                            // A file that cannot be read or parsed falls back to the default menu.
                            break configured;
                        } catch (ParserConfigurationException e) {
                            break configured;
                        }
                    } else {
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(xmlConfig));

                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            doc = db.parse(is);
                        } catch (SAXException e1) {
                            e1.printStackTrace();
                            // A string that fails to parse returns here with menuItems left empty,
                            // and no defaults are added.
                            return;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return;
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // normalize merges adjacent text nodes before the children are walked.
                    doc.getDocumentElement().normalize();
                    NodeList nodeList = doc.getDocumentElement().getChildNodes();
                    for (pos = 0; pos < nodeList.getLength(); pos++) {
                        Node item = nodeList.item(pos);
                        // Only element children that carry an ID attribute become buttons.
                        if (item.getNodeType() == Node.ELEMENT_NODE && item.getAttributes().getNamedItem("ID") != null) {
                            MenuItem2 newItem = new MenuItem2();

                            // button with ID 14 is not shown in the menu
                            if (Integer.parseInt(item.getAttributes().getNamedItem("ID").getNodeValue()) != 14) {

                                newItem.id = Integer.parseInt(item.getAttributes().getNamedItem("ID").getNodeValue());
                                // The RC, Caption, NI and Icon_ID attributes are required. A
                                // missing one throws to the outer catch, which keeps only the
                                // buttons added before it.
                                newItem.actionCode = Integer.parseInt(item.getAttributes().getNamedItem("RC").getNodeValue());
                                newItem.caption = item.getAttributes().getNamedItem("Caption").getNodeValue();
                                newItem.iconName = item.getAttributes().getNamedItem("NI").getNodeValue();
                                int iconID = Integer.parseInt(item.getAttributes().getNamedItem("Icon_ID").getNodeValue());
                                // URL is optional. A missing attribute throws inside this try and
                                // is swallowed, leaving url unset.
                                try
                                {
                                    newItem.url = item.getAttributes().getNamedItem("URL").getNodeValue();
                                }
                                catch(Exception e)
                                {

                                }
                                menuItems.add(newItem);
                            }
                        }
                    }
                    // Returning here keeps the defaults below from being appended to a parsed
                    // menu.
                    return;
                }
            }
            // default menu when no button configuration is available
            MenuItem2 newItem = new MenuItem2();
            // The defaults use ids below 100 for group 0, 101 to 113 for group 1 and 201 to 213
            // for group 2. Ids 3 and 15 each occur twice, so both pairs show up in group 0 with
            // the same id.
            newItem.id = 8;
            newItem.iconName = "a11bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonStatuses);
            newItem.actionCode = 2001;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 9;
            newItem.iconName = "a10bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonEvents);
            newItem.actionCode = 2002;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 3;
            newItem.iconName = "a6bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonFinance);
            newItem.actionCode = 22;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 3;
            newItem.iconName = "changpay";
            newItem.caption = this.context.getResources().getString(R.string.AddMoney);
            newItem.actionCode = 10;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 5;
            newItem.iconName = "a8bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonList);
            newItem.actionCode = 20;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 6;
            newItem.iconName = "a9bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonMagazine);
            newItem.actionCode = 21;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 4;
            newItem.iconName = "a3bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonParking);
            newItem.actionCode = 23;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 15;
            newItem.iconName = "a28bm";
            newItem.caption = this.context.getResources().getString(R.string.Chat);
            newItem.actionCode = 25;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 15;
            newItem.iconName = "a29bm";
            newItem.caption = this.context.getResources().getString(R.string.Fotocontrol);
            newItem.actionCode = 26;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 7;
            newItem.iconName = "a4bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonSettings);
            newItem.actionCode = 5;
            menuItems.add(newItem);

            // The share button is added only when the int preference "Share_enable" equals 1.
            if (prefs.getInt("Share_enable", 0) == 1) {
                newItem = new MenuItem2();
                newItem.id = 11;
                newItem.iconName = "ic_menu_share";
                newItem.caption = this.context.getResources().getString(R.string.Share);
                newItem.actionCode = 95;
                menuItems.add(newItem);
            }

            newItem = new MenuItem2();
            newItem.id = 12;
            newItem.iconName = "a2bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonExit);
            newItem.actionCode = 2;
            menuItems.add(newItem);

            // Group 1 entries start here, since ids of 100 and above fall outside group 0 in
            // filterByGroup.
            newItem = new MenuItem2();
            newItem.id = 101;
            newItem.iconName = "a17bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonLunch);
            newItem.actionCode = 70;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 102;
            newItem.iconName = "a18bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonRepair);
            newItem.actionCode = 71;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 103;
            newItem.iconName = "a19bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonAccident);
            newItem.actionCode = 72;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 104;
            newItem.iconName = "a20bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonFree);
            newItem.actionCode = 73;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 105;
            newItem.iconName = "a21bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonBusy);
            newItem.actionCode = 74;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 106;
            newItem.iconName = "a24bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonHome);
            newItem.actionCode = 75;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 113;
            newItem.iconName = "a22bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonOnBoard);
            newItem.actionCode = 90;
            menuItems.add(newItem);

            // Group 2 entries start here, with ids from 200 upward.
            newItem = new MenuItem2();
            newItem.id = 201;
            newItem.iconName = "a15bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonNotOut);
            newItem.actionCode = 53;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 202;
            newItem.iconName = "a16bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonWAddr);
            newItem.actionCode = 54;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 203;
            newItem.iconName = "a12bm";
            newItem.caption = this.context.getResources().getString(R.string.Button5min);
            newItem.actionCode = 55;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 204;
            newItem.iconName = "a13bm";
            newItem.caption = this.context.getResources().getString(R.string.Button10min);
            newItem.actionCode = 56;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 205;
            newItem.iconName = "a14bm";
            newItem.caption = this.context.getResources().getString(R.string.Button20min);
            newItem.actionCode = 57;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 206;
            newItem.iconName = "a5bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonPhoned);
            newItem.actionCode = 52;
            menuItems.add(newItem);

            newItem = new MenuItem2();
            newItem.id = 213;
            newItem.iconName = "a23bm";
            newItem.caption = this.context.getResources().getString(R.string.ButtonAlarm);
            newItem.actionCode = 51;
            menuItems.add(newItem);
        } catch (Exception e) {
            Log.d("iTaxi_TMConfig", "LoadButton " + e.toString());
        }
    }

    /**
     * Copies values from SharedPreferences into the public fields. It runs once at construction
     * and again from prefsListener on every change.
     */
    public void readPreferences() {

        // The night-time strings below are completed into this pattern. For example, "23:00"
        // becomes "01.01.2001 23:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        autoOnTaxometr = prefs.getBoolean("AutoOnTaxometr", true);

        // No fallback surrounds this parse, so a non-numeric stored string throws out of
        // readPreferences before any field below is updated.
        int UseExtMap = Integer.parseInt(prefs.getString("UseExtMap", "8"));

        try {
            // A missing or non-numeric value resets the field to 15 rather than keeping the
            // previous value.
            historyOrdersLoad = Integer.parseInt(prefs.getString("HistoryOrdersLoad", "15"));
        } catch (Exception e) {
            historyOrdersLoad = 15;
        }

        try {
            // Falls back to 10 on a bad value, matching the default used when the key is absent.
            timeRefreshList = Integer.parseInt(prefs.getString("TimeRefreshList", "10"));
        } catch (Exception e) {
            timeRefreshList = 10;
        }

        boolean flag = prefs.getBoolean("SetFirstChangeOrders", false);

        // Both boolean preferences default to true, so a fresh install gets 1 for
        // listShowTimeOrder and silentRefresh.
        if (prefs.getBoolean("ListShowTimeOrder", true)) {
            listShowTimeOrder = 1;
        } else listShowTimeOrder = 0;

        if (prefs.getBoolean("SilentRefresh", true)) {
            silentRefresh = 1;
        } else silentRefresh = 0;

        int UseInthernalTheme = Integer.parseInt(prefs.getString("UseInthernalTheme", "0"));
        boolean ThemeUse = prefs.getBoolean("ThemeUse", false);

        String ListDayPath = prefs.getString("ListDayPath", "");
        String ListNightTheme = prefs.getString("ListNightTheme", "");

        boolean EnableNigthTheme = prefs.getBoolean("EnableNigthTheme", false);

        String timeStr1 = prefs.getString("StartNight", "23:00");
        // Appending ":00" supplies the seconds the pattern requires. A stored value that still
        // does not fit is caught and ignored.
        String dateStr1 = "01.01.2001 " + timeStr1 + ":00";
        try {
            Date date = sdf.parse(dateStr1);
            long secs = date.getTime();
        } catch (ParseException e) {

        }

        String timeStr2 = prefs.getString("EndNight", "07:00");
        String dateStr2 = "01.01.2001 " + timeStr2 + ":00";
        try {
            Date date = sdf.parse(dateStr2);
            long secs = date.getTime();
        } catch (ParseException e) {

        }
        // A boolean preference stored into the boxed isScreenOn field.
        isScreenOn = prefs.getBoolean("IsScreenOn", false);

        // Parsed without a fallback, so a non-numeric "UseExtPrinter" string throws here and
        // leaves useExtPrinter at its previous value.
        useExtPrinter = Integer.parseInt(prefs.getString("UseExtPrinter", "0"));
        String PrintDeviceAddress = prefs.getString("PrintDeviceAddress", "0");

        int UseLanterForTaxi = Integer.parseInt(prefs.getString("UseLanterForTaxi", "0"));
        String LanternDeviceAddress = prefs.getString("LanternDeviceAddress", "0");

    }
}
