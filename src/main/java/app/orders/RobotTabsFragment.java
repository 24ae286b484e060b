/*
 * Shows a five-tab settings screen for robot parameters and order sources, and turns user changes
 * into command strings handed to MainActivity.sendXmlPacket. Tab content is built on demand by
 * tabContentFactory, which inflates each layout into a view field; refreshTabContent then fills
 * the current tab from default SharedPreferences, and tabChangeListener runs it on each switch.
 * Seek bar releases, order-source clicks and results from the RobotOnMap screen each build a
 * command in XML or JSON, depending on AppUtils.format. Order sources are parsed from an XML
 * string in preferences into orderSources, which backs the list adapter and the click handler.
 * onAttach must store the activity first, since every one of these paths casts it to MainActivity.
 */
package app.orders;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.RobotOnMap;
import solrato.iTaxi.driver.iButtonN1;
import solrato.iTaxi.taxi068.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class RobotTabsFragment extends Fragment {
    /**
     * Adapter over orderSources, created when tab "4" content is built; refreshTabContent calls
     * notifyDataSetChanged on it after reparsing, so tab "4" content must exist before that tab is
     * refreshed.
     */
    public OrderSourceAdapter ordersAdapter;
    /**
     * The five specs carry tags "0" to "4"; refreshTabContent, tabContentFactory and
     * tabChangeListener branch on those tag strings, not on these fields.
     */
    public TabHost.TabSpec tabSpec0;
    public TabHost.TabSpec tabSpec1;
    public TabHost.TabSpec tabSpec2;
    public TabHost.TabSpec tabSpec3;
    public TabHost.TabSpec tabSpec4;
    /**
     * Inflated layout holding the TabHost and the three bottom buttons; set in onCreateView and
     * searched again by refreshTabContent and configureButton.
     */
    public View rootView = null;
    /**
     * Host activity saved in onAttach and cast to MainActivity wherever commands are sent, dialogs
     * shown or menu items handled.
     */
    public Activity activity = null;
    /**
     * Per-tab content views, null until tabContentFactory inflates the matching tag;
     * refreshTabContent and seekBarListener look up controls inside them.
     */
    public View robot1View = null;
    public View robot2View = null;
    public View ordersSourcesView = null;
    public View robot4View = null;
    public View robot5View = null;

    /**
     * Fills only the currently selected tab, chosen by its tag, from default SharedPreferences;
     * other tabs stay as they were until they are selected. The view field for that tag must
     * already be set by tabContentFactory.
     */
    public final void refreshTabContent() {
        String tabId = (((TabHost) rootView.findViewById(android.R.id.tabhost))).getCurrentTabTag();
        Log.e("iTaxi_Robot", "tabId:" + tabId);
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The listener is detached first so onProgressChanged does not react to the programmatic
        // setProgress calls; the labels are written directly, then the listener is reattached.
        // Robot1_time is stored at five times the bar's progress: a stored 15 gives progress 3 and
        // the label shows 15, while a stored 17 also gives progress 3 by integer division, so the
        // label shows 15.
        if (tabId.equals("0")) {
            //1 Robot
            (((SeekBar) robot1View.findViewById(R.id.robot1_dist))).setOnSeekBarChangeListener(null);
            (((SeekBar) robot1View.findViewById(R.id.robot1_time))).setOnSeekBarChangeListener(null);

            (((SeekBar) robot1View.findViewById(R.id.robot1_dist))).setProgress(sPref.getInt("Robot1_dist", 0));
            (((SeekBar) robot1View.findViewById(R.id.robot1_time))).setProgress(sPref.getInt("Robot1_time", 0) / 5);
            (((TextView) robot1View.findViewById(R.id.robot1_inf_dist))).setText((this.getString(R.string.RobotConf4)).replace("@P1", "" + (((SeekBar) robot1View.findViewById(R.id.robot1_dist))).getProgress()));
            (((TextView) robot1View.findViewById(R.id.robot1_inf_time))).setText(this.getString(R.string.RobotConf5).replace("@P1", "" + (((SeekBar) robot1View.findViewById(R.id.robot1_time))).getProgress() * 5));


            (((SeekBar) robot1View.findViewById(R.id.robot1_dist))).setOnSeekBarChangeListener(seekBarListener);
            (((SeekBar) robot1View.findViewById(R.id.robot1_time))).setOnSeekBarChangeListener(seekBarListener);
        }
        // Same steps as tab "0", but Robot2_dist and Robot2_time both map one to one onto progress
        // and labels, with no scaling of time.
        if (tabId.equals("1")) {
            //2 Robot
            (((SeekBar) robot2View.findViewById(R.id.robot2_dist))).setOnSeekBarChangeListener(null);
            (((SeekBar) robot2View.findViewById(R.id.robot2_time))).setOnSeekBarChangeListener(null);

            (((SeekBar) robot2View.findViewById(R.id.robot2_dist))).setProgress(sPref.getInt("Robot2_dist", 0));
            (((SeekBar) robot2View.findViewById(R.id.robot2_time))).setProgress(sPref.getInt("Robot2_time", 0));
            (((TextView) robot2View.findViewById(R.id.robot2_inf_dist))).setText((this.getString(R.string.RobotConf4)).replace("@P1", "" + (((SeekBar) robot2View.findViewById(R.id.robot2_dist))).getProgress()));
            (((TextView) robot2View.findViewById(R.id.robot2_inf_time))).setText(this.getString(R.string.RobotConf5).replace("@P1", "" + (((SeekBar) robot2View.findViewById(R.id.robot2_time))).getProgress()));


            (((SeekBar) robot2View.findViewById(R.id.robot2_dist))).setOnSeekBarChangeListener(seekBarListener);
            (((SeekBar) robot2View.findViewById(R.id.robot2_time))).setOnSeekBarChangeListener(seekBarListener);


        }
        // One distance bar, a street label from Robot4_s that is empty when unset, and two buttons
        // whose click listeners are set again on each refresh, replacing the earlier ones.
        if (tabId.equals("2")) {
            //4 Robot
            (((SeekBar) robot4View.findViewById(R.id.robot4_dist))).setOnSeekBarChangeListener(null);

            (((SeekBar) robot4View.findViewById(R.id.robot4_dist))).setProgress(sPref.getInt("Robot4_dist", 0));
            (((TextView) robot4View.findViewById(R.id.robot4_inf_dist))).setText((this.getString(R.string.RobotConf4)).replace("@P1", "" + (((SeekBar) robot4View.findViewById(R.id.robot4_dist))).getProgress()));
            (((TextView) robot4View.findViewById(R.id.robot4_inf_street))).setText(sPref.getString("Robot4_s", ""));


            (((SeekBar) robot4View.findViewById(R.id.robot4_dist))).setOnSeekBarChangeListener(seekBarListener);

            (((Button) robot4View.findViewById(R.id.robot4_button_on_map))).setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens RobotOnMap with RobotID 4 under request code 12; onActivityResult
                    // matches that code to build the robot4 location command.
                    Intent intent = new Intent(getActivity().getApplicationContext(), RobotOnMap.class);
                    intent.putExtra("RobotID", 4);
                    startActivityForResult(intent, 12);
                }
            });

            (((Button) robot4View.findViewById(R.id.Robot4_conf_time))).setOnClickListener(new Button.OnClickListener() {
                // Opens dialog id 28 through MainActivity.showDialog.
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).showDialog(28);
                }
            });

            // Robot4_t is parsed with the same pattern that formats the current time, so when the
            // key is missing, the default string parses back to the present moment.
            Date d4 = null;
            String time4 = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)).format(new Date());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            try {
                d4 = sdf.parse(sPref.getString("Robot4_t", time4));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The button text is the start time formatted in the device's default locale, followed
            // by Robot4_len minutes; with Robot4_len at 30 it ends in ", 30 мин.".
            SimpleDateFormat formatForTime = new SimpleDateFormat("EE dd.MM HH:mm");
            String time5 = formatForTime.format(d4) + ", " + sPref.getInt("Robot4_len", 0) + " мин.";

            (((Button) robot4View.findViewById(R.id.Robot4_conf_time))).setText(time5);

        }
        // Same as tab "2", but with Robot5 keys and no time button; the map button uses RobotID 5
        // and request code 11.
        if (tabId.equals("3")) {
            //5 Robot
            (((SeekBar) robot5View.findViewById(R.id.robot5_dist))).setOnSeekBarChangeListener(null);

            (((SeekBar) robot5View.findViewById(R.id.robot5_dist))).setProgress(sPref.getInt("Robot5_dist", 0));
            (((TextView) robot5View.findViewById(R.id.robot5_inf_dist))).setText((this.getString(R.string.RobotConf4)).replace("@P1", "" + (((SeekBar) robot5View.findViewById(R.id.robot5_dist))).getProgress()));
            (((TextView) robot5View.findViewById(R.id.robot5_inf_street))).setText(sPref.getString("Robot5_s", ""));


            (((SeekBar) robot5View.findViewById(R.id.robot5_dist))).setOnSeekBarChangeListener(seekBarListener);

            (((Button) robot5View.findViewById(R.id.robot5_button_on_map))).setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), RobotOnMap.class);
                    intent.putExtra("RobotID", 5);
                    startActivityForResult(intent, 11);
                }
            });

        }
        // Order sources are kept as an XML string under robot_orders_sources. The default "0"
        // means nothing is stored, and then neither the list nor the adapter is touched.
        if (tabId.equals("4")) {
            //Orders Sources
            String robotOrderSources = PreferenceManager.getDefaultSharedPreferences(activity).getString("robot_orders_sources", "0");
            if (!robotOrderSources.equals("0")) {
                try {
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(robotOrderSources));
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    Document doc = null;
                    try {
                        builder = dbf.newDocumentBuilder();
                        doc = builder.parse(is);
                    } catch (SAXException | IOException | ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    // an unparsable document leaves the list as it was
                    if (doc != null) {
                        // Each direct child of the root named item becomes one ListItemData, with
                        // teo going to itemId, is_enable to typeCode, aed to priority and name to
                        // label; other child nodes, such as whitespace text, are skipped.
                        Element employee = doc.getDocumentElement();
                        NodeList spots = employee.getChildNodes();
                        // Because the list is cleared before the loop, a failure partway through,
                        // such as a missing attribute or a non-numeric value in parseInt, leaves
                        // only the items read so far; the outer catch logs it and the adapter is
                        // still notified.
                        orderSources.clear();
                        for (int i = 0; i < spots.getLength(); i++) {
                            Node spot = spots.item(i);
                            if ((spot.getNodeName().equals("item"))) {
                                ListItemData mapSpot = new ListItemData();
                                mapSpot.itemId = Integer.parseInt(spot.getAttributes().getNamedItem("teo").getNodeValue());
                                mapSpot.typeCode = Integer.parseInt(spot.getAttributes().getNamedItem("is_enable").getNodeValue());
                                mapSpot.priority = Integer.parseInt(spot.getAttributes().getNamedItem("aed").getNodeValue());
                                mapSpot.label = spot.getAttributes().getNamedItem("name").getNodeValue();
                                orderSources.add(mapSpot);
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("iTaxi_Robot", "Ошибка:" + e);
                }
                // Runs whether or not parsing succeeded, so the list redraws from whatever
                // orderSources now holds.
                ordersAdapter.notifyDataSetChanged();
            }

        }


    }

    /**
     * Builds a tab's content when TabHost asks for it, inflating the layout without a parent and
     * storing it in the matching view field so other methods can reach its controls. Tags "0",
     * "1", "2" and "3" map to layouts robot_1, robot_2, robot_4 and robot_5. If inflation throws,
     * the error is logged and the field's earlier value is returned; an unknown tag returns null.
     */
    public TabHost.TabContentFactory tabContentFactory = new TabHost.TabContentFactory() {
        @Override
        public View createTabContent(String tag) {
            if (tag.equals("0")) {    //Robot 1
                try {
                    robot1View = ((MainActivity) activity).getLayoutInflater().inflate(R.layout.robot_1, null);
                } catch (Exception e) {
                    Log.e("iTaxi_Robot", "AddCreateTab " + e);
                }
                return robot1View;
            }

            if (tag.equals("1")) {    //Robot 2
                try {
                    robot2View = ((MainActivity) activity).getLayoutInflater().inflate(R.layout.robot_2, null);
                } catch (Exception e) {
                    Log.e("iTaxi_Robot", "AddCreateTab " + e);
                }
                return robot2View;
            }
            if (tag.equals("2")) {    //Robot 4
                try {
                    robot4View = ((MainActivity) activity).getLayoutInflater().inflate(R.layout.robot_4, null);
                } catch (Exception e) {
                    Log.e("iTaxi_Robot", "AddCreateTab " + e);
                }
                return robot4View;
            }

            if (tag.equals("3")) {    //Robot 5
                try {
                    robot5View = ((MainActivity) activity).getLayoutInflater().inflate(R.layout.robot_5, null);
                } catch (Exception e) {
                    Log.e("iTaxi_Robot", "AddCreateTab " + e);
                }
                return robot5View;
            }
            // Tab "4" also wires the list: a new OrderSourceAdapter over the shared orderSources
            // list, plus itemClickListener, which reads that same list by position.
            if (tag.equals("4")) {    //Orders Sources
                try {
                    ordersSourcesView = ((MainActivity) activity).getLayoutInflater().inflate(R.layout.robot_orders_sources, null);
                    Log.d("iTaxi_Robot","AdapterOrdersSourcesList>>>");
                    ListView lv;
                    lv = ((ListView) ordersSourcesView.findViewById(R.id.Orders_Sources_listView));
                    ordersAdapter = new OrderSourceAdapter(activity, orderSources);
                    lv.setOnItemClickListener(itemClickListener);
                    lv.setAdapter(ordersAdapter);
                    ordersAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("iTaxi_Robot", "AddCreateTab " + e);
                }
                return ordersSourcesView;
            }


            return null;
        }
    };

    /**
     * Shared by all six seek bars and routed by view id. Labels update live in onProgressChanged,
     * while commands go out only when a touch ends.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Robots 1 and 2 send inside their own branches; robots 4 and 5 only build robotCmd
            // and leave sending to the non-empty check at the end.
            String robotCmd = "";

            //Робот 1

            if ((seekBar.getId() == R.id.robot1_dist) || (seekBar.getId() == R.id.robot1_time)) {
                int dist1 = (((SeekBar) robot1View.findViewById(R.id.robot1_dist))).getProgress();
                // Time is the bar's progress times five, the same scale refreshTabContent uses, so
                // progress 4 sends time 20.
                int time1 = (((SeekBar) robot1View.findViewById(R.id.robot1_time))).getProgress() * 5;
                if (AppUtils.format.equals("xml")) {
                    robotCmd = "<mdv ver=\"1\" command=\"set_robot_param\" > <robot1 dist=\"" + dist1 + "\" time=\"" + time1 + "\" /> </mdv>";
                }
                if (AppUtils.format.equals("json")) {
                    robotCmd = "{ \"cmd\":\"set_robot_param\", \"robot1_dist\":\"" + dist1 + "\", ";
                    robotCmd += "\"robot1_time\":\"" + time1 + "\" ";
                    robotCmd += "}";
                }
                ((MainActivity) activity).sendXmlPacket(robotCmd, true, true, (Calendar.getInstance().getTimeInMillis() + 1000 * 15), false);
                // Reset so the shared send at the end does not send this command a second time.
                robotCmd = "";
            }

            //Робот 2
            if ((seekBar.getId() == R.id.robot2_dist) || (seekBar.getId() == R.id.robot2_time)) {
                int dist2 = (((SeekBar) robot2View.findViewById(R.id.robot2_dist))).getProgress();
                int time2 = (((SeekBar) robot2View.findViewById(R.id.robot2_time))).getProgress();
                robotCmd = "";
                if (AppUtils.format.equals("xml")) {
                    robotCmd = "<mdv ver=\"1\" command=\"set_robot_param\" > <robot2 dist=\"" + dist2 + "\" time=\"" + time2 + "\" /> </mdv>";
                }
                if (AppUtils.format.equals("json")) {
                    robotCmd = "{ \"cmd\":\"set_robot_param\", \"robot2_dist\":\"" + dist2 + "\", ";
                    robotCmd += "\"robot2_time\":\"" + time2 + "\" ";
                    robotCmd += "}";
                }
                ((MainActivity) activity).sendXmlPacket(robotCmd, true, true, (Calendar.getInstance().getTimeInMillis() + 1000 * 15), false);
                robotCmd = "";
            }


            //Робот 4
            if (seekBar.getId() == R.id.robot4_dist) {
                int dist4 = (((SeekBar) robot4View.findViewById(R.id.robot4_dist))).getProgress();
                robotCmd = "";
                if (AppUtils.format.equals("xml")) {
                    robotCmd = "<mdv ver=\"1\" command=\"set_robot_param\" > <robot4 dist=\"" + dist4 + "\" /> </mdv>";
                }
                if (AppUtils.format.equals("json")) {
                    robotCmd = "{ \"cmd\":\"set_robot_param\", \"robot4_dist\":\"" + dist4 + "\" ";
                    robotCmd += "}";
                }
            }


            //Робот 5
            if (seekBar.getId() == R.id.robot5_dist) {
                int dist5 = (((SeekBar) robot5View.findViewById(R.id.robot5_dist))).getProgress();
                robotCmd = "";
                if (AppUtils.format.equals("xml")) {
                    robotCmd = "<mdv ver=\"1\" command=\"set_robot_param\" > <robot5 dist=\"" + dist5 + "\" /> </mdv>";
                }
                if (AppUtils.format.equals("json")) {
                    robotCmd = "{ \"cmd\":\"set_robot_param\", \"robot5_dist\":\"" + dist5 + "\" ";
                    robotCmd += "}";
                }
            }

            // Sends only a robot 4 or robot 5 command, because the robot 1 and robot 2 branches
            // empty robotCmd after sending.
            if (!robotCmd.equals(""))
                ((MainActivity) activity).sendXmlPacket(robotCmd, true, true, Calendar.getInstance().getTimeInMillis() + 1000 * 15, false);

            Log.d("iTaxi_Robot", "Progress:" + seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Updates only the label under the moved bar, with the same scaling as refreshTabContent:
        // robot1_time shows progress times five, and every other bar shows progress as is.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            if (seekBar.getId() == R.id.robot1_dist)
                (((TextView) robot1View.findViewById(R.id.robot1_inf_dist))).setText((RobotTabsFragment.this.getString(R.string.RobotConf4)).replace("@P1", "" + progress));
            if (seekBar.getId() == R.id.robot1_time)
                (((TextView) robot1View.findViewById(R.id.robot1_inf_time))).setText((RobotTabsFragment.this.getString(R.string.RobotConf5)).replace("@P1", "" + progress * 5));

            if (seekBar.getId() == R.id.robot2_dist)
                (((TextView) robot2View.findViewById(R.id.robot2_inf_dist))).setText((RobotTabsFragment.this.getString(R.string.RobotConf4)).replace("@P1", "" + progress));
            if (seekBar.getId() == R.id.robot2_time)
                (((TextView) robot2View.findViewById(R.id.robot2_inf_time))).setText((RobotTabsFragment.this.getString(R.string.RobotConf5)).replace("@P1", "" + progress));

            if (seekBar.getId() == R.id.robot4_dist)
                (((TextView) robot4View.findViewById(R.id.robot4_inf_dist))).setText((RobotTabsFragment.this.getString(R.string.RobotConf4)).replace("@P1", "" + progress));

            if (seekBar.getId() == R.id.robot5_dist)
                (((TextView) robot5View.findViewById(R.id.robot5_inf_dist))).setText((RobotTabsFragment.this.getString(R.string.RobotConf4)).replace("@P1", "" + progress));


        }
    };

    /**
     * Toggles an order source on click, but only when its priority field equals 1; other items
     * ignore the click. enable is sent as the inverse of typeCode, so typeCode 1 sends 0 and any
     * other value sends 1. The list entry itself is not changed here.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListItemData source4Handle = (ListItemData) orderSources.get(position);
            // structure to listed item with label
            // representation

            if (source4Handle.priority == 1) {
                String robotCmd = "";
                int v = source4Handle.typeCode;
                int b = 1;
                if (v == 1)
                    b = 0;
                if (AppUtils.format.equals("xml")) {
                    robotCmd = "<mdv ver=\"1\" command=\"set_order_source\" ID=\"" + source4Handle.itemId + "\" enable=\"" + b + "\"  />";
                }
                if (AppUtils.format.equals("json")) {
                    robotCmd = "{ \"cmd\":\"set_order_source\", ";
                    robotCmd += "\"ID\":\"" + source4Handle.itemId + "\", ";
                    robotCmd += "\"enable\":\"" + b + "\" ";
                    robotCmd += "}";
                }
                ((MainActivity) activity).sendXmlPacket(robotCmd, true, true, Calendar.getInstance().getTimeInMillis() + 1000 * 15, false);
            }


        }
    };


    /**
     * Refreshes the newly selected tab from stored values first. For tab "4" it then sends
     * get_robot_orders_sources, so the list shows the stored copy until new data is stored and the
     * tab is refreshed again.
     */
    public TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            refreshTabContent();

            if (tabId.equals("4")) {
                //Orders Sources
                String robotCmd = "";
                if (AppUtils.format.equals("xml")) {
                    robotCmd = "<mdv ver=\"1\" command=\"get_robot_orders_sources\" > </mdv>";
                }
                if (AppUtils.format.equals("json")) {
                    robotCmd = "{ \"cmd\":\"get_robot_orders_sources\" }";
                }
                ((MainActivity) activity).sendXmlPacket(robotCmd, true, true, Calendar.getInstance().getTimeInMillis() + 1000 * 15, false);
            }
        }
    };

    /**
     * Backing list for the order sources tab, filled by refreshTabContent and read by the adapter
     * and by itemClickListener; its elements are ListItemData stored as Object and cast on read.
     */
    public ArrayList<Object> orderSources = new ArrayList<Object>();

    /**
     * Handles results from RobotOnMap, where request 12 is robot 4 and request 11 is robot 5, and
     * only resultCode 1 sends a command. A null intent, resultCode 0 or missing extras skip
     * everything, including the refresh.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("iTaxi_Robot", "Закрыли форму resultCode:" + resultCode + " requestCode:" + requestCode);
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if ((resultCode != 0) && (extras != null)) {
            try {
                String robotCmd = "";
                if (requestCode == 12) {//robot4

                    if (resultCode == 1) {
                        if (AppUtils.format.equals("xml")) {
                            // lat and lng are read as floats and "Street" as a string from the map
                            // screen's extras. The street text is escaped for the wire format.
                            robotCmd = "<mdv ver=\"1\" command=\"set_robot_param\" > <robot4 lat=\"" + extras.getFloat("lat") + "\" lng=\"" + extras.getFloat("lng") + "\" s=\"" + AppUtils.escapeForFormat(extras.getString("Street")) + "\" /> </mdv>";
                        }
                        if (AppUtils.format.equals("json")) {
                            robotCmd = "{ \"cmd\":\"set_robot_param\", \"robot4_lat\":\"" + extras.getFloat("lat") + "\", ";
                            robotCmd += "\"robot4_lng\":\"" + extras.getFloat("lng") + "\", ";
                            robotCmd += "\"robot4_s\":\"" + AppUtils.escapeForFormat(extras.getString("Street")) + "\" ";
                            robotCmd += "}";
                        }
                        ((MainActivity) activity).sendXmlPacket(robotCmd, true, true, Calendar.getInstance().getTimeInMillis() + 1000 * 15, false);
                    }

                }
                if (requestCode == 11) {//robot5
                    if (resultCode == 1) {
                        if (AppUtils.format.equals("xml")) {
                            robotCmd = "<mdv ver=\"1\" command=\"set_robot_param\" > <robot5 lat=\"" + extras.getFloat("lat") + "\" lng=\"" + extras.getFloat("lng") + "\" s=\"" + AppUtils.escapeForFormat(extras.getString("Street")) + "\" /> </mdv>";
                        }
                        if (AppUtils.format.equals("json")) {
                            robotCmd = "{ \"cmd\":\"set_robot_param\", \"robot5_lat\":\"" + extras.getFloat("lat") + "\", ";
                            robotCmd += "\"robot5_lng\":\"" + extras.getFloat("lng") + "\", ";
                            robotCmd += "\"robot5_s\":\"" + AppUtils.escapeForFormat(extras.getString("Street")) + "\" ";
                            robotCmd += "}";
                        }

                        ((MainActivity) activity).sendXmlPacket(robotCmd, true, true, Calendar.getInstance().getTimeInMillis() + 1000 * 15, false);
                    }
                }
            } catch (Exception e) {
                Log.e("iTaxi_Robot", "Ошибка " + e);
            }
            // Refreshes the current tab after any non-zero result that has extras, even when no
            // command was built.
            refreshTabContent();
        }
    }


    /**
     * Sets up the TabHost with five tabs, wires the tab listener, then configures the three bottom
     * buttons. setup must come before addTab, because TabHost needs it to find its tab widget and
     * content frame; clearAllTabs removes any tabs already in the host.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.message_history_log,
                container, false);



        TabHost tabs = ((TabHost) rootView.findViewById(android.R.id.tabhost));
        tabs.setup();
        tabs.clearAllTabs();

        tabSpec0 = tabs.newTabSpec("0");
        tabSpec0.setIndicator(this.getString(R.string.RobotInfo1));
        tabSpec0.setContent(this.tabContentFactory);
        tabs.addTab(tabSpec0);

        tabSpec1 = tabs.newTabSpec("1");
        tabSpec1.setIndicator(this.getString(R.string.RobotInfo2));
        tabSpec1.setContent(this.tabContentFactory);
        tabs.addTab(tabSpec1);

        tabSpec2 = tabs.newTabSpec("2");
        tabSpec2.setIndicator(this.getString(R.string.RobotInfo4));
        tabSpec2.setContent(this.tabContentFactory);
        tabs.addTab(tabSpec2);

        tabSpec3 = tabs.newTabSpec("3");
        tabSpec3.setIndicator(this.getString(R.string.RobotInfo6));
        tabSpec3.setContent(this.tabContentFactory);
        tabs.addTab(tabSpec3);

        tabSpec4 = tabs.newTabSpec("4");
        tabSpec4.setIndicator(this.getString(R.string.RobotInfo3));
        tabSpec4.setContent(this.tabContentFactory);
        tabs.addTab(tabSpec4);


        // The listener is attached before tab "0" is selected, and refreshTabContent is still
        // called explicitly below, so the first tab is filled whether or not that selection fires
        // a change.
        tabs.setOnTabChangedListener(tabChangeListener);
        tabs.setCurrentTabByTag("0");


        // The left button gets empty text and is therefore disabled by configureButton. The center
        // button gets mode 2 with the Close string. The right button gets mode 200 with the
        // external map name, and is disabled if that name is empty.
        configureButton(1, 1, 0, "");
        configureButton(2, 2, R.drawable.a4b, this.getResources().getString(R.string.Close));
        configureButton(3, 200, R.drawable.map_bm, ((MainActivity) activity).getExternalMapName());


        refreshTabContent();
        ((iButtonN1) rootView.findViewById(R.id.CenterButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the center button carries mode 2, as set by configureButton
                // above.
                if (((iButtonN1) v).tag == 2) {
                    ((MainActivity) activity).typeVisible = -1;
                    ((MainActivity) activity).cancelPending();
                }
            }
        });
        ((iButtonN1) rootView.findViewById(R.id.RigthButton)).setOnClickListener(new View.OnClickListener() {
            // The tag is not checked here; the platform delivers the click only while the button
            // is enabled.
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).handleMenuItem(1);
            }
        });
        return rootView;
    }

    /**
     * Maps buttonId 1, 2 and 3 to the left, center and right buttons, then sets text and icon and
     * stores mode in the button's tag field. Empty text disables the button instead and leaves its
     * tag as it was.
     */
    public final void configureButton(int buttonId, int mode, int icon, String text) {
        iButtonN1 Button = null;
        if (buttonId == 1)
            Button = (iButtonN1) rootView.findViewById(R.id.LeftButton);
        if (buttonId == 2)
            Button = (iButtonN1) rootView.findViewById(R.id.CenterButton);
        if (buttonId == 3)
            Button = (iButtonN1) rootView.findViewById(R.id.RigthButton);
        if ((Button != null) && (!text.equals(""))) {
            Button.setTextAndIcon(text, icon);
            Button.tag = mode;
        } else
            Button.setEnabled(false);

    }


    /**
     * The platform attaches a fragment before creating its view, so this field is set before
     * onCreateView and the listeners read it. Every MainActivity cast in this class goes through
     * it.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MainActivity iTaxiActivity = ((MainActivity) this.activity);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        TabHost tabs = ((TabHost) rootView.findViewById(android.R.id.tabhost));
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
