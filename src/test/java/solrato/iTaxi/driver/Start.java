package solrato.iTaxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GpsStatus;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.annotation.GraphicsMode;

import app.orders.ListItemData;
import app.orders.MenuItem2;
import app.orders.OrderData;
import app.orders.OrderListFragment;
import app.orders.OrderMapFragment;
import app.orders.RobotTabsFragment;
import dispatch.DispatchStandIn;
import solrato.iTaxi.taxi068.R;
import standin.HttpStandIn;

/**
 * The start command (see README): the stand-ins on loopback answer from example/, and the app
 * starts as Android starts it: the Application from the manifest, then the launcher activity. A
 * new driver activates with PIN 1234, the app starts again and logs in to the dispatch stand-in, and
 * the list of open orders is asked for. An offered order is taken and cancelled, another is run
 * to its end (taximeter, calculator, receipt, signature), and feedback is sent from the menu.
 * Each screen's texts are printed; the last is saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        HttpStandIn http = HttpStandIn.start(new File("example/http"), 80, 20514, 6532);
        DispatchStandIn dispatch = DispatchStandIn.start(new File("example/dispatch"), 20404);
        // The driver's choices: location allowed, the receipt printer paired and picked.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(bluetooth.getRemoteDevice("00:11:22:33:44:55")));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PrintDeviceAddress", "00:11:22:33:44:55").commit();
        // The device plays the app's sounds.
        for (String sound : new String[]{"neworderlist", "onchangestatus", "incomeorder"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The device's storage holds the menu's button configuration (example/storage).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File config = new File(Environment.getExternalStorageDirectory(), "Solrato/iTaxi/Config/BConfig.xml");
        config.getParentFile().mkdirs();
        Files.copy(new File("example/storage/Solrato/iTaxi/Config/BConfig.xml").toPath(), config.toPath());
        AppRun run = new AppRun();
        try {
            Activity screen = launch(run);
            if (screen instanceof FormMainActivate) {
                ((EditText) screen.findViewById(R.id.pin_code_activate)).setText("1234");
                screen.findViewById(R.id.button).performClick();
                AppRun.runUntil(() -> !run.app.getSharedPreferences("iTaxi", 0).getString("KEY3", "").isEmpty(), 20000);
                print(screen);
                screen = launch(run);
            }
            MainActivity main = (MainActivity) screen;
            AppRun.runUntil(() -> main.authorized, 20000);
            main.handleMenuItem(20);
            main.requestListOrders();
            AppRun.runUntil(() -> main.orderStore.orders2.size() > 0, 20000);
            shadowOf(Looper.getMainLooper()).idle();
            print(main);
            // The list's map tab: a marker for each order.
            OrderListFragment orders = (OrderListFragment) main.getFragmentManager().findFragmentById(R.id.container);
            tab(orders.rootView, 1);
            System.out.println("map markers: " + ((OrderMapFragment) orders.pagerAdapter.fragments.get(1)).markers.size());
            tab(orders.rootView, 0);

            // The server offers order 502 (example/dispatch/push/offer.xml): the driver takes it,
            // then cancels it with a reason.
            dispatch.send(new String(Files.readAllBytes(new File("example/dispatch/push/offer.xml").toPath()), StandardCharsets.UTF_8));
            AppRun.runUntil(() -> taxo(main) != null, 20000);
            print(main);
            press(main, R.id.LeftButton);
            press(main, R.id.CenterButton);
            AlertDialog cancel = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("send_anket")).getDialog();
            ((EditText) cancel.findViewById(R.id.comments_driver)).setText("Клиент не вышел");
            cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The driver opens order 501 from the list (example/dispatch/get_info_order.xml), takes
            // it and moves it through its statuses.
            main.handleMenuItem(20);
            AppRun.runUntil(() -> main.findViewById(R.id.ListViewOrders) != null, 20000);
            RecyclerView list = main.findViewById(R.id.ListViewOrders);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getChildAt(0).performClick();
            AppRun.runUntil(() -> main.orderStore.hasOrder("501") && taxo(main) != null, 20000);
            print(main);
            // The order's chat (example/dispatch/chat_get_msg.xml), then the taximeter page again.
            tab(taxo(main).rootView, 1);
            print(main);
            tab(taxo(main).rootView, 0);
            for (int status = 2; status <= 4; status++) press(main, R.id.LeftButton);
            print(main);

            // On the way: the GPS receiver's fixes along a made-up track move the taximeter. Its
            // NMEA sentences go to the tracker's own listener: on SDK 35 the location manager
            // refuses the old GPS status listener that the tracker registers first.
            GpsStatus.NmeaListener receiver = run.service.get().gpsTracker.nmeaListener;
            for (int i = 0; i < 6; i++) {
                String time = String.format("1200%02d", i * 10);
                String lat = String.format("5200.%03d", i * 60);
                receiver.onNmeaReceived(0, "$GPGGA," + time + "," + lat + ",N,03900.000,E,1,08,1.0,150.0,M,0,M,,");
                receiver.onNmeaReceived(0, "$GPRMC," + time + ",A," + lat + ",N,03900.000,E,20.0,0.0,161226,,");
            }
            OrderData trip = main.orderStore.findOrderById("501").tariff;
            AppRun.runUntil(() -> trip.price > 0, 20000);
            // A few more seconds of fixes at the end of the track: the taximeter stays at its length.
            AppRun.runUntil(() -> false, 3000);
            float[] track = new float[1];
            Location.distanceBetween(52, 39, 52 + 0.3 / 60, 39, track);
            System.out.println(String.format("taximeter: %.0f m, track: %.0f m", trip.price, track[0]));

            // The end of the order: the calculator shows the fare, prints the receipt on the
            // printer chosen in the settings, the client signs, and the order ends.
            taxo(main).rootView.findViewById(R.id.LeftButton).performClick();
            Intent calcIntent = shadowOf(main).getNextStartedActivityForResult().intent;
            TCalcForm calc = Robolectric.buildActivity(TCalcForm.class, calcIntent).setup().get();
            print(calc);
            calc.findViewById(R.id.CalcPrint).performClick();
            InputStream printer = ((ShadowBluetoothSocket) Shadow.extract(calc.printerSocket)).getOutputStreamSink();
            ByteArrayOutputStream receipt = new ByteArrayOutputStream();
            AppRun.runUntil(() -> {
                try {
                    while (printer.available() > 0) receipt.write(printer.read());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return receipt.toString(StandardCharsets.UTF_8).contains(getText(calc, R.id.CalcMoney));
            }, 20000);
            System.out.println("printed: " + receipt.toString(StandardCharsets.UTF_8));
            calc.findViewById(R.id.CalcSign).performClick();
            TUserSign sign = Robolectric.buildActivity(TUserSign.class, shadowOf(calc).getNextStartedActivityForResult().intent).setup().get();
            iSignImageView pad = sign.findViewById(R.id.iSignImageView1);
            pad.layout(0, 0, 300, 200);
            pad.strokes.add(new iSignImageView.SignStroke(10, 10, 200, 150, 0.5f));
            sign.findViewById(R.id.ButtonMenu2).performClick();
            AppRun.runUntil(() -> http.log.stream().anyMatch(line -> line.contains("Command=sign_user")), 20000);
            calc.findViewById(R.id.CalcPay).performClick();
            shadowOf(main).receiveResult(calcIntent, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
            AppRun.runUntil(() -> dispatch.log.stream().anyMatch(line -> line.contains("command=\"endorder\"")), 20000);
            print(main);

            // The menu's feedback button: the message goes to the server.
            ListView menu = main.findViewById(R.id.main_menu_list);
            for (int i = 0; i < menu.getCount(); i++) {
                if (((MenuItem2) menu.getItemAtPosition(i)).actionCode == 11) menu.performItemClick(null, i, i);
            }
            Intent feedbackIntent = shadowOf(main).getNextStartedActivityForResult().intent;
            TFeedBack feedback = Robolectric.buildActivity(TFeedBack.class, feedbackIntent).setup().get();
            ((EditText) feedback.findViewById(R.id.email_feedback)).setText("driver@taxi.example");
            ((EditText) feedback.findViewById(R.id.message_feedback)).setText("Всё работает");
            feedback.findViewById(R.id.iButton1).performClick();
            shadowOf(main).receiveResult(feedbackIntent, shadowOf(feedback).getResultCode(), shadowOf(feedback).getResultIntent());
            AppRun.runUntil(() -> dispatch.log.stream().anyMatch(line -> line.contains("command=\"feedback\"")), 20000);
            // The robot (RC 177): robot 1 switched on and off from the menu, its distance set on the
            // robot screen and kept when it opens again, the order sources listed, robot 4's time
            // set; the stand-in confirms each setting as it was asked (example/dispatch/robot.xml,
            // set_robot_param.xml, get_robot_orders_sources.xml).
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main);
            for (int enabled = 1; enabled >= 0; enabled--) {
                robotRow(menu).findViewById(R.id.Robot1_menu).performClick();
                int wanted = enabled;
                AppRun.runUntil(() -> settings.getInt("Robot1_enabled", 0) == wanted, 20000);
                System.out.println("robot 1 enabled: " + settings.getInt("Robot1_enabled", 0));
            }
            robotRow(menu).findViewById(R.id.Robot_config).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RobotTabsFragment first = (RobotTabsFragment) main.getFragmentManager().findFragmentById(R.id.container);
            SeekBar distance = first.robot1View.findViewById(R.id.robot1_dist);
            distance.setProgress(5);
            first.seekBarListener.onStopTrackingTouch(distance);
            AppRun.runUntil(() -> settings.getInt("Robot1_dist", 0) == 5, 20000);
            main.cancelPending();
            main.showForm(177);
            shadowOf(Looper.getMainLooper()).idle();
            RobotTabsFragment robots = (RobotTabsFragment) main.getFragmentManager().findFragmentById(R.id.container);
            System.out.println("robot 1 distance after reopening: " + ((SeekBar) robots.robot1View.findViewById(R.id.robot1_dist)).getProgress());
            TabHost robotTabs = robots.rootView.findViewById(android.R.id.tabhost);
            robotTabs.setCurrentTabByTag("4");
            AppRun.runUntil(() -> robots.ordersAdapter.getCount() > 0, 20000);
            for (Object source : robots.orderSources) System.out.println("order source: " + ((ListItemData) source).label);
            // Robot 4's time button asks for dialog 28; Android builds it with onCreateDialog(id,
            // args), which Robolectric's showDialog leaves out, so the run builds it.
            robotTabs.setCurrentTabByTag("2");
            robots.robot4View.findViewById(R.id.Robot4_conf_time).performClick();
            AlertDialog robot4Time = (AlertDialog) main.onCreateDialog(28, null);
            robot4Time.show();
            robot4Time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.runUntil(() -> !settings.getString("Robot4_t", "").isEmpty(), 20000);
            System.out.println("robot 4 time: " + ((TextView) robots.robot4View.findViewById(R.id.Robot4_conf_time)).getText());
            main.cancelPending();
            save(main, new File("target/start.png"));
        } finally {
            System.out.println("http stand-in log: " + shorten(http.log));
            System.out.println("dispatch stand-in log: " + shorten(dispatch.log));
            run.stop();
            http.stop();
            dispatch.stop();
        }
    }

    private static List<String> shorten(List<String> log) {
        return log.stream().map(line -> line.length() > 300 ? line.substring(0, 300) + "..." : line).collect(Collectors.toList());
    }

    private static String getText(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // The order screen, once it is open.
    private static TaxoFragment taxo(MainActivity main) {
        android.app.Fragment open = main.getFragmentManager().findFragmentById(R.id.container);
        return open instanceof TaxoFragment && ((TaxoFragment) open).rootView != null ? (TaxoFragment) open : null;
    }

    // The menu's robot row, as the list shows it.
    private static View robotRow(ListView menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).findViewById(R.id.Robot1_menu) != null) return menu.getChildAt(i);
        }
        throw new AssertionError("no robot row");
    }

    // A page of a screen's pager, picked by its tab.
    private static void tab(View screen, int position) {
        ((TabLayout) screen.findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A button on the order screen, then the time it stays blocked.
    private static void press(MainActivity main, int button) {
        taxo(main).rootView.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.refreshAllFragments();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The launcher activity, then each activity the screens start, until one stays.
    private static Activity launch(AppRun run) throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreenStart.class).setup().get();
        print(screen);
        AppRun.runUntil(screen::isFinishing, 5000);
        for (Activity next = run.next(); next != null; next = run.next()) {
            screen = next;
            print(screen);
        }
        return screen;
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : "") + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
