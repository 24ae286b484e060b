package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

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

    // TaxoFragment passes the page address as "URL".
    @Test
    public void opensGivenUrl() {
        WebView web = open(Environment.MEDIA_MOUNTED, intent().putExtra("URL", "http://127.0.0.1:6532/?Command=200"));
        assertEquals("http://127.0.0.1:6532/?Command=200", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noStorageShowsNothing() {
        assertNull(shadowOf(open(Environment.MEDIA_REMOVED, intent())).getLastLoadedUrl());
    }
}
