package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solrato.iTaxi.taxi068.R;
import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class TFligthScheduleTest {
    private HttpStandIn standIn;

    @After
    public void tearDown() {
        if (standIn != null) standIn.stop();
    }

    // The schedule is posted to <Server_IP>:<PortFligthSchedule>; the stand-in answers "/" with
    // the file "index" of its folder. Without an answer no server listens there.
    private TFligthSchedule open(String answer) throws Exception {
        if (answer != null) {
            File folder = Files.createTempDirectory("flights").toFile();
            Files.write(new File(folder, "index").toPath(), answer.getBytes(StandardCharsets.UTF_8));
            standIn = HttpStandIn.start(folder, 46533);
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("PortFligthSchedule", 46533).commit();
        new ServiceRecorder();
        // the menu's button opens the screen
        RecordingActivity main = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        main.handleMenuItem(12);
        TFligthSchedule form = Robolectric.buildActivity(TFligthSchedule.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The answer is handled once it is stored under JSONAir, or an error is shown in dialog 1.
        for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(form).contains("JSONAir")
                && !Integer.valueOf(1).equals(shadowOf(form).getLastShownDialogId()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return form;
    }

    @Test
    public void answerFillsTabs() throws Exception {
        TFligthSchedule form = open("{\"Result\":\"Done\",\"ErrTXT\":\"\",\"airoport\":["
                + "{\"Name\":\"DME\",\"direction_in\":[{\"City\":\"Сочи\",\"FligthNumber\":\"SU1\",\"Time\":\"10:05\",\"Comment\":\"прибыл\",\"Date\":\"01.06\"}],"
                + "\"direction_out\":[{\"City\":\"Казань\",\"FligthNumber\":\"SU2\",\"Time\":\"11:40\",\"Comment\":\"\",\"Date\":\"01.06\"},"
                + "{\"City\":\"Омск\",\"FligthNumber\":\"S73\",\"Time\":\"12:00\",\"Comment\":\"\",\"Date\":\"01.06\"}]},"
                + "{\"Name\":\"VKO\",\"direction_in\":[],\"direction_out\":[]}]}");
        assertTrue(standIn.log.get(0).startsWith("POST 127.0.0.1:46533/ &DeviceModel="));
        // Robolectric's TabHost keeps the specs itself: one tab per airport, content from the factory.
        TabHost tabs = form.findViewById(android.R.id.tabhost);
        assertEquals("VKO", shadowOf(shadowOf(tabs).getSpecByTag("1")).getIndicatorLabel());
        View dme = shadowOf(shadowOf(tabs).getSpecByTag("0")).getContentView();
        ListView arrivals = dme.findViewById(R.id.arrivals_list);
        ListView departures = dme.findViewById(R.id.departure_list);
        assertEquals(1, arrivals.getAdapter().getCount());
        assertEquals(2, departures.getAdapter().getCount());
        assertEquals("SU2", ((app.orders.AuthData) departures.getAdapter().getItem(0)).password);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(form).getString("JSONAir", "").contains("Казань"));
    }

    @Test
    public void serverErrorIsShown() throws Exception {
        TFligthSchedule form = open("{\"Result\":\"Err\",\"ErrTXT\":\"Нет расписания\"}");
        // Dialog 1 carries ErrTXT (Robolectric's showDialog does not pass the Bundle on).
        assertEquals(Integer.valueOf(1), shadowOf(form).getLastShownDialogId());
        assertEquals(0, form.airports.size());
        // the error is not kept as the schedule: the next start asks again
        assertFalse(PreferenceManager.getDefaultSharedPreferences(form).contains("JSONAir"));
    }

    // No server at the schedule's address: the wait ends with the connection error.
    @Test
    public void unreachableServerIsShown() throws Exception {
        TFligthSchedule form = open(null);
        assertEquals(Integer.valueOf(1), shadowOf(form).getLastShownDialogId());
    }
}
