package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.orders.AppUtils;
import dispatch.DispatchStandIn;
import solrato.iTaxi.taxi068.R;

// Organization search (OrgRequestTask GetOrg over https) and shift PIN (EnterSmen).
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    @Rule
    public StandInRule services = new StandInRule();

    @Test
    public void searchListsOrganizationsAndPickStoresIt() throws Exception {
        services.reply("api/GetOrg", "[{\"uuid\":\"u-1\",\"name\":\"Такси Север\",\"city\":\"Тамбов\"},"
                + "{\"uuid\":\"u-2\",\"name\":\"Такси Юг\",\"city\":\"Липецк\"}]");
        FormLogin_iCloud_org form = Robolectric.buildActivity(FormLogin_iCloud_org.class).setup().get();
        ((EditText) form.findViewById(R.id.find_editText)).setText("Такси");
        StandInRule.waitFor(() -> form.orgs.size() == 2);

        assertTrue(services.https.log.get(0).contains("/api/GetOrg/"));
        assertTrue(services.https.log.get(0).contains("org_name=%D0%A2%D0%B0%D0%BA%D1%81%D0%B8"));
        ListView list = form.findViewById(R.id.company_listView);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Такси Юг", ((TextView) row.findViewById(R.id.org_name_textView)).getText().toString());
        assertEquals("Липецк", ((TextView) row.findViewById(R.id.city_textView)).getText().toString());

        list.performItemClick(row, 1, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(form);
        assertEquals("u-2", prefs.getString("findorginfo_uuid", ""));
        assertEquals("Такси Юг", prefs.getString("findorginfo_name", ""));
        assertTrue(form.isFinishing());
    }

    @Test
    public void searchReplyThatIsNoListLeavesListEmpty() throws Exception {
        services.reply("api/GetOrg", "Service unavailable");
        FormLogin_iCloud_org form = Robolectric.buildActivity(FormLogin_iCloud_org.class).setup().get();
        ((EditText) form.findViewById(R.id.find_editText)).setText("Такси");
        ProgressBar wait = form.findViewById(R.id.find_name_org);
        StandInRule.waitFor(() -> wait.getVisibility() == View.INVISIBLE && services.https.log.size() == 1);
        assertEquals(0, form.orgs.size());
    }

    private FormLogin_iCloud_pin enterPin(String pin) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("findorginfo_uuid", "u-2").putString("findorginfo_name", "Такси Юг").commit();
        FormLogin_iCloud_pin form = Robolectric.buildActivity(FormLogin_iCloud_pin.class).setup().get();
        assertEquals("Такси Юг", ((TextView) form.findViewById(R.id.name_org)).getText().toString());
        int[] keys = {R.id.Button11, R.id.Button1, R.id.Button2, R.id.Button3, R.id.Button4, R.id.Button5,
                R.id.Button6, R.id.Button7, R.id.Button8, R.id.Button9};
        for (char c : pin.toCharArray()) {
            form.findViewById(keys[c - '0']).performClick();
        }
        form.findViewById(R.id.ButtonMenu3).performClick();
        return form;
    }

    // The JSON format's login: a device with no cloud token is sent to the cloud login; its PIN step
    // keeps the token, the organization and the servers, and the main screen then logs in with that
    // token on those servers.
    @Test
    public void pinAcceptedStoresTokenServersAndMainLogsInWithThem() throws Exception {
        AppUtils.format = "json";
        AppRun run = new AppRun();
        DispatchStandIn dispatch = DispatchStandIn.start(new File("example/dispatch"), 20404);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(FormLogin_iCloud1.class.getName(), shadowOf(run.app).getNextStartedActivity().getComponent().getClassName());

            services.reply("api/EnterSmen", "{\"result\":\"done\",\"err_txt\":\"Добро пожаловать\",\"token\":\"T-42\","
                    + "\"servers\":[{\"IP\":\"127.0.0.1\",\"Port\":\"20404\"}]}");
            FormLogin_iCloud_pin form = enterPin("2580");
            StandInRule.waitFor(form::isFinishing);
            assertTrue(services.https.log.get(0).contains("org_uuid=u-2&pin=2580"));
            SharedPreferences cloud = form.getSharedPreferences("iCloud", 0);
            assertEquals("T-42", cloud.getString("token", ""));
            assertEquals("u-2", cloud.getString("org_uuid", ""));
            Intent next = shadowOf(form).getNextStartedActivity();
            assertEquals("Добро пожаловать", next.getStringExtra("err_txt"));

            MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
            AppRun.runUntil(() -> main.authorized, 20000);
            assertTrue(dispatch.log.toString(), main.authorized);
            assertTrue(dispatch.log.get(1), dispatch.log.get(1).contains("\"token\":\"T-42\""));
        } finally {
            AppUtils.format = "xml";
            run.stop();
            dispatch.stop();
        }
    }

    @Test
    public void pinRefusedShowsServerText() throws Exception {
        services.reply("api/EnterSmen", "{\"result\":\"error\",\"err_txt\":\"Неверный PIN\"}");
        FormLogin_iCloud_pin form = enterPin("1111");
        TextView error = form.findViewById(R.id.org_name_textView);
        StandInRule.waitFor(() -> error.getVisibility() == View.VISIBLE);

        assertEquals("Неверный PIN", error.getText().toString());
        assertEquals("", form.getSharedPreferences("iCloud", 0).getString("token", ""));
        assertTrue(!form.isFinishing());
    }
}
