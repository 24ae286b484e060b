package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BluetoothLinkThreadTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Integer> states = new ArrayList<>();
    private final Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            states.add(msg.arg2);
        }
    });

    // The light asks for both outputs on (bits 0 and 1): the link polls with "[" and answers "o", "p".
    @Test
    public void roofLightGetsTheCommandsForTheStateItReports() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LanternDeviceAddress", "00:11:22:33:44:55").apply();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothLinkThread link = new BluetoothLinkThread(service, app);
        link.start();
        while (link.socket == null || link.outputStream == null) Thread.sleep(10);
        shadowOf(link.socket).getInputStreamFeeder().write(3);
        InputStream sent = shadowOf(link.socket).getOutputStreamSink();
        byte[] bytes = new byte[3];
        for (int n = 0; n < 3; ) n += sent.read(bytes, n, 3 - n);
        link.running = false;
        link.join(5000);
        // a "[" poll may come before the state byte arrives
        String all = new String(bytes) + new String(sent.readNBytes(sent.available()));
        assertTrue(all, all.replace("[", "").equals("op"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, (int) states.get(0));
    }

    @Test
    public void adapterOffIsReportedToTheService() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothLinkThread link = new BluetoothLinkThread(service, app);
        link.start();
        Thread.sleep(200);
        link.running = false;
        link.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-1, 100), states);
    }
}
