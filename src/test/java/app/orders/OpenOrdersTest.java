package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import app.analytics.DurationFormatter;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.OrderManager;
import solrato.iTaxi.driver.RecordingActivity;
import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

// The open orders list and map and the robot settings, fed with the server's list XML.
@RunWith(RobolectricTestRunner.class)
public class OpenOrdersTest {
    private RecordingActivity activity;
    private final int contentId = View.generateViewId();

    @Before
    public void setUp() throws Exception {
        AppUtils.format = "xml";
        RuntimeEnvironment.getApplication().getSharedPreferences("iTaxi", Context.MODE_PRIVATE).edit().putString("KEY3", "K3").commit();
        // Countdowns rather than the clock time of each order.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ListShowTimeOrder", false).commit();
        activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(contentId);
        ImageView findPoint = new ImageView(activity);
        findPoint.setId(R.id.find_point);
        findPoint.setImageResource(R.drawable.map_bm);
        content.addView(findPoint);
        activity.setContentView(content);
        TMainClassApp app = (TMainClassApp) activity.getApplication();
        app.uploader = new BsoDao(app);
        activity.orderStore = new OrderManager(((TMainClassApp) activity.getApplication()).session, activity);
    }

    private long parse(String orders) throws Exception {
        long time = System.currentTimeMillis() + 3_600_000L;
        String when = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(time);
        String xml = "<Orders>" + orders.replace("@TIME@", when) + "</Orders>";
        activity.orderStore.parseOrders(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        return (time / 1000) * 1000;
    }

    private void show(android.app.Fragment fragment) {
        activity.getFragmentManager().beginTransaction().add(contentId, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheServersOrdersWithAddressesAndCountdowns() throws Exception {
        long time = parse("<Order ID=\"101\" OrderInfo=\"Ленина, 5\" TimePodachi=\"@TIME@\" NearestTime=\"1\""
                + " Lat=\"55.75\" Long=\"37.61\" is_disable=\"0\"/>"
                + "<Order ID=\"102\" OrderInfo=\"Мира, 12\" TimePodachi=\"@TIME@\" NearestTime=\"1\""
                + " Lat=\"55.70\" Long=\"37.50\"/>");
        OrdersFragment fragment = new OrdersFragment();
        show(fragment);
        RecyclerView list = fragment.rootView.findViewById(R.id.ListViewOrders);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Ленина, 5", ((TextView) first.findViewById(R.id.text_street_info)).getText().toString());
        String countdown = ((TextView) first.findViewById(R.id.text_time_info)).getText().toString();
        assertEquals(DurationFormatter.formatHoursMinutes(time - System.currentTimeMillis()) + "(C)", countdown);

        // A tap on an open order asks for its details; the second has no is_disable, so it counts as taken.
        first.performClick();
        list.getChildAt(1).performClick();
        assertEquals(1, activity.sent.size());
        assertTrue(activity.sent.get(0).contains("command=\"get_info_order\" OrderID=\"101\""));
    }

    @Test
    public void mapHasOneMarkerPerOrderAndItsInfoWindowAsksForTheOrder() throws Exception {
        parse("<Order ID=\"201\" OrderInfo=\"Ленина, 5\" TimePodachi=\"@TIME@\" NearestTime=\"1\""
                + " Lat=\"55.75\" Long=\"37.61\" is_disable=\"0\"/>"
                + "<Order ID=\"202\" OrderInfo=\"Мира, 12\" TimePodachi=\"@TIME@\" NearestTime=\"1\""
                + " Lat=\"55.70\" Long=\"37.50\" is_disable=\"1\"/>");
        OrderMapFragment fragment = new OrderMapFragment();
        show(fragment);
        MapFragment map = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);

        // one per order, plus the hidden marker that follows the driver's location
        assertEquals(3, map.map.markers.size());
        assertEquals(2, fragment.markers.size());
        Order open = (Order) fragment.markers.get(0);
        assertEquals(55.75, open.zoneOption.getPosition().latitude, 1e-4);

        map.map.clickInfoWindow(open.zoneOption);
        // a taken order (is_disable 1) sends nothing
        map.map.clickInfoWindow(((Order) fragment.markers.get(1)).zoneOption);
        assertEquals(1, activity.sent.size());
        assertTrue(activity.sent.get(0).contains("command=\"get_info_order\" OrderID=\"201\""));

        // the map goes with its page, so the page shows again
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        OrderMapFragment again = new OrderMapFragment();
        show(again);
        assertEquals(2, again.markers.size());
    }

    // An order on the map that is taken meanwhile: its drawn marker gets the icon of that state.
    @Test
    public void drawnMarkerTakesTheOrdersNewState() throws Exception {
        String order = "<Order ID=\"201\" OrderInfo=\"Ленина, 5\" TimePodachi=\"@TIME@\" NearestTime=\"1\" Lat=\"55.75\" Long=\"37.61\" is_disable=\"@STATE@\"/>";
        parse(order.replace("@STATE@", "0"));
        OrderMapFragment fragment = new OrderMapFragment();
        show(fragment);
        com.google.android.gms.maps.model.Marker drawn = ((Order) fragment.markers.get(0)).zoneOption;
        com.google.android.gms.maps.model.BitmapDescriptor open = drawn.icon;

        parse(order.replace("@STATE@", "1"));
        fragment.updateMarkers();
        assertNotSame(open, drawn.icon);
    }

    // The list's map tab marks the orders that came after its page was built, one marker each; the
    // list's separator row before the orders with no nearest time gets none.
    @Test
    public void mapTabMarksTheOrdersOfTheList() throws Exception {
        OrderListFragment list = new OrderListFragment();
        show(list);
        parse("<Order ID=\"301\" OrderInfo=\"Ленина, 5\" TimePodachi=\"@TIME@\" NearestTime=\"1\" Lat=\"55.75\" Long=\"37.61\"/>"
                + "<Order ID=\"302\" OrderInfo=\"Мира, 12\" TimePodachi=\"@TIME@\" NearestTime=\"0\" Lat=\"55.70\" Long=\"37.50\"/>");
        ((TabLayout) list.rootView.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((OrderMapFragment) list.pagerAdapter.fragments.get(1)).markers.size());
    }

    @Test
    public void robotSettingChangeSendsSetRobotParam() {
        RobotTabsFragment fragment = new RobotTabsFragment();
        show(fragment);
        SeekBar dist = fragment.robot1View.findViewById(R.id.robot1_dist);
        dist.setProgress(7);
        fragment.seekBarListener.onStopTrackingTouch(dist);
        // Robot 1's branch sends its command once.
        assertEquals(1, activity.sent.size());
        assertEquals("<mdv ver=\"1\" command=\"set_robot_param\" > <robot1 dist=\"7\" time=\"0\" /> </mdv>", activity.sent.get(0));

        // Robot 4's distance: an unknown wire format leaves the command empty, and nothing is sent.
        ((android.widget.TabHost) fragment.rootView.findViewById(android.R.id.tabhost)).setCurrentTabByTag("2");
        AppUtils.format = "text";
        fragment.seekBarListener.onStopTrackingTouch((SeekBar) fragment.robot4View.findViewById(R.id.robot4_dist));
        assertEquals(1, activity.sent.size());
    }

    @Test
    public void pointPickedOnTheRobotMapIsSentAndACancelledPickIsNot() {
        RobotTabsFragment fragment = new RobotTabsFragment();
        show(fragment);
        android.os.Bundle picked = new android.os.Bundle();
        picked.putFloat("lat", 55.5f);
        picked.putFloat("lng", 37.25f);
        picked.putString("Street", "Ленина,5");
        fragment.onActivityResult(12, Activity.RESULT_FIRST_USER, new android.content.Intent().putExtras(picked));
        fragment.onActivityResult(12, Activity.RESULT_CANCELED, new android.content.Intent());
        assertEquals(1, activity.sent.size());
        assertTrue(activity.sent.get(0), activity.sent.get(0).contains("<robot4 lat=\"55.5\" lng=\"37.25\" s=\"Ленина,5\" />"));
    }
}
