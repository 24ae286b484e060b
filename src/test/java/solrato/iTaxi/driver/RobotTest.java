package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.orders.AppUtils;
import app.orders.MenuItem2;
import app.orders.RobotTabsFragment;
import solrato.iTaxi.taxi068.R;

/** The robot (auto-assign, RC 177): its menu row, its state from the server, robot 4's time (dialog 28). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TMainClassApp.class)
public class RobotTest {
    private DialogHost main;

    @Before
    public void setUp() {
        AppUtils.format = "xml";
        RuntimeEnvironment.getApplication().getSharedPreferences("iTaxi", 0).edit().putString("KEY3", "K3").commit();
        main = Robolectric.buildActivity(DialogHost.class).setup().get();
    }

    private String lastSent() {
        return main.sent.get(main.sent.size() - 1);
    }

    private View robotRow() {
        ListView menu = main.findViewById(R.id.main_menu_list);
        return menu.getAdapter().getView(main.menuItems.size() - 1, null, menu);
    }

    // The menu's robot row: a tap asks to switch robot 1 on, the server's confirmation checks it,
    // and the next tap asks to switch it off.
    @Test
    public void menuRowSwitchesARobotOnAndOff() {
        MenuItem2 robot = new MenuItem2();
        robot.actionCode = 177;
        main.menuItems.add(robot);
        robotRow().findViewById(R.id.Robot1_menu).performClick();
        assertEquals("<mdv ver=\"1\" command=\"robot\" TypeRobot_ID=\"1\" is_enebled=\"1\" />", lastSent());

        ServiceRecorder.toScreen(main, lastSent());
        View row = robotRow();
        assertEquals(R.drawable.check_on, shadowOf(((ImageView) row.findViewById(R.id.Robot1_check)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.Robot1_menu).performClick();
        assertEquals("<mdv ver=\"1\" command=\"robot\" TypeRobot_ID=\"1\" is_enebled=\"0\" />", lastSent());
    }

    // The server's robot settings and order sources show on the robot screen.
    @Test
    public void settingsAndSourcesFromTheServerShowOnTheRobotScreen() {
        ServiceRecorder.toScreen(main, "<mdv ver=\"1\" command=\"set_robot_param\" > <robot1 dist=\"7\" time=\"10\" /> </mdv>");
        main.showForm(177);
        shadowOf(Looper.getMainLooper()).idle();
        RobotTabsFragment robots = (RobotTabsFragment) main.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(7, ((SeekBar) robots.robot1View.findViewById(R.id.robot1_dist)).getProgress());
        assertEquals(2, ((SeekBar) robots.robot1View.findViewById(R.id.robot1_time)).getProgress());

        ((TabHost) robots.rootView.findViewById(android.R.id.tabhost)).setCurrentTabByTag("4");
        assertEquals("<mdv ver=\"1\" command=\"get_robot_orders_sources\" > </mdv>", lastSent());
        ServiceRecorder.toScreen(main, "<mdv ver=\"1\" command=\"get_robot_orders_sources\"><item teo=\"1\" is_enable=\"1\" aed=\"0\" name=\"Диспетчерская\"/></mdv>");
        assertEquals(1, robots.ordersAdapter.getCount());
    }

    // Robot 4's time button: its start and length go to the server as robot 4's settings.
    @Test
    public void robot4TimeIsSentFromItsDialog() {
        main.show(28, null);
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = picker(time.getWindow().getDecorView());
        picker.setHour(8);
        picker.setMinute(30);
        // the length field follows the clock
        ((EditText) ((LinearLayout) picker.getParent()).getChildAt(1)).setText("45");
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastSent(), lastSent().matches("<mdv ver=\"1\" command=\"set_robot_param\" > <robot4 t=\"\\d{4}-\\d\\d-\\d\\dT08:30:00\" len=\"45\" /> </mdv>"));
    }

    private static TimePicker picker(View view) {
        if (view instanceof TimePicker) return (TimePicker) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
