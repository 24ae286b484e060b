package solrato.iTaxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dispatch.DispatchStandIn;
import solrato.iTaxi.taxi068.R;
import standin.HttpStandIn;

/**
 * The start command (see README): the stand-ins on loopback answer from example/, and the app
 * starts as Android starts it: the Application from the manifest, then the launcher activity. A
 * new driver activates with PIN 1234, the app starts again and logs in to the dispatch stand-in, and
 * the list of open orders is asked for. Each screen's texts are printed; the last is saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        HttpStandIn http = HttpStandIn.start(new File("example/http"), 80, 20514);
        DispatchStandIn dispatch = DispatchStandIn.start(new File("example/dispatch"), 20403);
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
            for (int status = 2; status <= 4; status++) press(main, R.id.LeftButton);
            print(main);
            save(main, new File("target/start.png"));
        } finally {
            System.out.println("http stand-in log: " + http.log);
            System.out.println("dispatch stand-in log: " + dispatch.log);
            run.stop();
            http.stop();
            dispatch.stop();
        }
    }

    // The order screen, once it is open.
    private static TaxoFragment taxo(MainActivity main) {
        android.app.Fragment open = main.getFragmentManager().findFragmentById(R.id.container);
        return open instanceof TaxoFragment && ((TaxoFragment) open).rootView != null ? (TaxoFragment) open : null;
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
