package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.xml.sax.InputSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.orders.AppUtils;
import dispatch.DispatchStandIn;
import standin.HttpStandIn;
import solrato.iTaxi.taxi068.R;

// The start and the main screen's link to the dispatch server through SolratoService.
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DispatchStandIn server;
    private AppRun run;

    @After
    public void tearDown() {
        if (run != null) run.stop();
        if (server != null) server.stop();
    }

    @Test
    public void splashShowsTheVersionThenOpensTheMainScreen() throws Exception {
        run = new AppRun();
        SplashScreenStart splash = Robolectric.buildActivity(SplashScreenStart.class).setup().get();
        assertTrue(((TextView) splash.findViewById(R.id.ver_info)).getText().toString().endsWith(".230ru"));
        assertTrue(AppRun.runUntil(splash::isFinishing, 5000));
        // Not activated yet: the main screen sends the driver to activation.
        assertEquals(MainActivity.class, run.next().getClass());
        assertEquals(FormMainActivate.class, run.next().getClass());
    }

    // Back during the wait opens the main screen at once; the end of the wait opens it no second time.
    @Test
    public void backDuringTheSplashOpensTheMainScreenOnce() throws Exception {
        SplashScreenStart splash = Robolectric.buildActivity(SplashScreenStart.class).setup().get();
        splash.onBackPressed();
        splash.splashThread.join(5000);
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void mainScreenLogsInAndItsRequestIsAnswered() throws Exception {
        String orders = "<mdv ver=\"1\" command=\"list_orders\"><Order ID=\"5\" OrderInfo=\"Ленина, 1\" NearestTime=\"1\""
                + " TimePodachi=\"2030-01-01T10:00:00\" Lat=\"55.7\" Long=\"37.6\" is_disable=\"0\"/></mdv>";
        Files.write(new File(folder.getRoot(), "update_request.xml").toPath(), orders.getBytes(StandardCharsets.UTF_8));
        server = DispatchStandIn.start(folder.getRoot(), 20403);
        run = new AppRun();
        AppUtils.saveKey(run.app, "K3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(server.log.toString(), AppRun.runUntil(() -> main.authorized, 20000));
        assertEquals(main.getString(R.string.LinkReady), ((TextView) main.findViewById(R.id.main_status)).getText().toString());
        main.requestListOrders();
        assertTrue(server.log.toString(), AppRun.runUntil(() -> main.orderStore.orders2.size() > 0, 20000));
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("0x103 ")));
        assertTrue(server.log.stream().anyMatch(l -> l.contains("command=\"update_request\" type=\"list_orders\"")));
        assertEquals("5", ((app.orders.Order) main.orderStore.orders2.get(0)).title);
    }

    // The server's play_sound message: the main screen fetches the sound it names.
    @Test
    public void serverSoundMessageIsFetched() throws Exception {
        new File(folder.getRoot(), "snd").mkdirs();
        Files.write(new File(folder.getRoot(), "snd/x.wav").toPath(), new byte[]{'R', 'I', 'F', 'F'});
        HttpStandIn http = HttpStandIn.start(folder.getRoot(), 20932);
        try {
            run = new AppRun();
            AppUtils.saveKey(run.app, "K3");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            String xml = "<mdv command=\"play_sound\" link_sound=\"http://api.dispatch.example:20932/snd/x.wav\""
                    + " link_name=\"x.wav\" make_file=\"1\"/>";
            main.onServerReply("play_sound", DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement(), xml);
            assertTrue(AppRun.runUntil(() -> !http.log.isEmpty(), 10000));
            assertEquals("GET api.dispatch.example:20932/snd/x.wav", http.log.get(0));
        } finally {
            http.stop();
        }
    }
}
