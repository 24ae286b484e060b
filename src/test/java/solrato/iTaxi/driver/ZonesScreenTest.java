package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.orders.SettingsManager;
import app.orders.ZonesFragment;
import solrato.iTaxi.taxi068.R;

/** Zones screen: the server's zone list shown under a header; a tap asks (dialog 3) to register in that zone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TMainClassApp.class)
public class ZonesScreenTest {

    private RecordingActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        main.orderStore = new OrderManager(new SettingsManager(main), main);
    }

    private ListView show() {
        main.getFragmentManager().beginTransaction().add(android.R.id.content, new ZonesFragment()).commitNow();
        return (ListView) main.findViewById(R.id.ListViewOrders);
    }

    @Test
    public void listsServerZonesAndAsksToRegister() throws Exception {
        String xml = "<mdv command=\"list_zones\">"
                + "<Zone ID=\"11\" NumQueue=\"0\" Orders=\"2\" ActivCar=\"0\" item1=\"3\" item2=\"2\" Z_Name=\"Центр\"/>"
                + "<Zone ID=\"12\" NumQueue=\"0\" Orders=\"0\" ActivCar=\"0\" item1=\"1\" item2=\"0\" Z_Name=\"Вокзал\"/></mdv>";
        main.orderStore.loadZonesXml(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());

        ListView list = show();
        // header row + two zones; the header counts the list minus one
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((TextView) main.findViewById(R.id.text_header_list_view)).getText().toString().endsWith(" [1]"));
        assertEquals("Центр", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_work_smena3)).getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(3, main.dialogId);
        assertEquals("Встать в зону \"Центр\" ?", main.dialogArgs.getString("Label"));
        assertEquals(11, main.dialogArgs.getInt("ID"));
        assertEquals(1, main.dialogArgs.getInt("Command"));
    }

    // Each zone tapped asks about itself and registers itself; the news dialog shows its HTML as text.
    @Test
    public void eachDialogIsBuiltFromItsOwnArguments() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        for (int zone = 11; zone <= 12; zone++) {
            Bundle args = new Bundle();
            args.putString("Label", "Встать в зону " + zone + "?");
            args.putInt("ID", zone);
            host.show(3, args);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Встать в зону " + zone + "?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(host.sent.contains("<mdv ver=\"1\" command=\"set_new_curr_zone\" ID=\"" + zone + "\" />"));
        }
        Bundle news = new Bundle();
        news.putString("Message", "Новость <b>дня</b>");
        host.show(16, news);
        assertEquals("Новость дня", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void emptyListSaysSo() {
        show();
        assertEquals("Список пуст", ((TextView) main.findViewById(R.id.text_header_list_view)).getText().toString());
    }
}
