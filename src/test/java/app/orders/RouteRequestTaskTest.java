package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HttpStandIn;

// ETAs of the open orders: RouteRequestTask asks the route service (here the HTTP stand-in, reached
// through the SITE_CALC_ROUTE setting) and hands the length and time to its handler.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouteRequestTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Message> messages = new ArrayList<>();

    private void ask(String answer) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        if (answer != null) {
            File file = new File(folder.getRoot(), "api_m/calc_route");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), answer);
        }
        HttpStandIn standIn = HttpStandIn.start(folder.getRoot(), port);
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("SITE_CALC_ROUTE", "http://127.0.0.1:" + port).commit();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    messages.add(Message.obtain(msg));
                }
            };
            new RouteRequestTask(RuntimeEnvironment.getApplication(), handler).doInBackground(
                    "SolratoN1", "101", "37.61", "55.75", "37.50", "55.70", "driver", "0");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(standIn.log.get(0), standIn.log.get(0).contains("/api_m/calc_route/?Coords=37.61;55.75~37.50;55.70"));
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void routeLengthAndTimeReachTheHandler() throws Exception {
        ask("{\"result\":\"done\",\"dist\":\"5.2\",\"time\":\"12\"}");
        assertEquals(1, messages.size());
        assertEquals(1, messages.get(0).arg2);
        assertEquals("101", messages.get(0).getData().getString("UUID"));
        assertEquals(5.2, messages.get(0).getData().getDouble("Len"), 1e-9);
        assertEquals(12, messages.get(0).getData().getDouble("jamsTime"), 1e-9);
    }

    @Test
    public void unknownRouteGivesStatus3() throws Exception {
        ask(null);
        assertEquals(1, messages.size());
        assertEquals(3, messages.get(0).arg2);
    }
}
