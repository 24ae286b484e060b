package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import app.orders.MenuItem2;
import solrato.iTaxi.taxi068.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TWebViewFormTest {
    private static final String HTML = "<html><body><b>Клиент:</b> Иванов</body></html>";

    private WebView open(String state, Intent intent) {
        ShadowEnvironment.setExternalStorageState(state);
        return Robolectric.buildActivity(TWebView_form.class, intent).setup().get().findViewById(R.id.WebView_Table);
    }

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), TWebView_form.class)
                .putExtra("ParamInfo", "").putExtra("HTML_TXT", HTML);
    }

    @Test
    public void showsGivenHtml() throws Exception {
        WebView web = open(Environment.MEDIA_MOUNTED, intent());
        File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Table/tmp.html");
        assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        assertEquals(HTML, new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
    }

    // A main menu button with a URL opens its page.
    @Test
    @Config(application = TMainClassApp.class)
    public void opensTheUrlOfAMenuButton() {
        RuntimeEnvironment.getApplication().getSharedPreferences("iTaxi", 0).edit().putString("KEY3", "K3").commit();
        RecordingActivity main = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        MenuItem2 button = new MenuItem2();
        button.url = "http://127.0.0.1:6532/?Command=200";
        main.menuItems.add(button);
        ListView menu = main.findViewById(R.id.main_menu_list);
        menu.performItemClick(null, main.menuItems.size() - 1, 0);
        WebView web = open(Environment.MEDIA_MOUNTED, shadowOf(main).getNextStartedActivity());
        assertEquals("http://127.0.0.1:6532/?Command=200", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noStorageShowsNothing() {
        assertNull(shadowOf(open(Environment.MEDIA_REMOVED, intent())).getLastLoadedUrl());
    }
}
