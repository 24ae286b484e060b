package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.orders.AppUtils;
import app.orders.BsoDao;
import app.orders.IpEndpoint;
import app.orders.MenuItem2;
import app.orders.RouteData;
import app.orders.ServerConnectionThread;
import solrato.iTaxi.taxi068.R;

// Device activation by PIN, new driver by phone and SMS PIN, questionnaire, restore by phone.
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    @Rule
    public StandInRule services = new StandInRule();

    private TMainClassApp app;

    @Before
    public void setUp() {
        app = (TMainClassApp) RuntimeEnvironment.getApplication();
        // MainActivity opens the app's store before it sends the driver here.
        app.uploader = new BsoDao(app);
    }

    private FormMainActivate screen(int stage) {
        FormMainActivate form = Robolectric.buildActivity(FormMainActivate.class).setup().get();
        if (stage != 4) {
            form.showFragment(stage);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return form;
    }

    private static String snackbar(FormMainActivate form) {
        TextView text = form.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private String activationReply(String result, String text) {
        return "{\"result\":\"" + result + "\",\"err_txt\":\"" + text + "\",\"KEY3\":\"K3-77\",\"UUID\":\"org-1\","
                + "\"name\":\"Такси Север\",\"Logo\":\"logo.png\",\"IP1\":\"10.0.0.1\",\"Port1\":\"20403\",\"IP2\":\"\",\"Port2\":\"\"}";
    }

    private void activate(FormMainActivate form, String pin) {
        ((EditText) form.findViewById(R.id.pin_code_activate)).setText(pin);
        form.findViewById(R.id.button).performClick();
    }

    @Test
    public void activationByPinStoresKeyAndOrganization() throws Exception {
        services.reply("ActivateMobile", activationReply("done", "Приложение активировано"));
        FormMainActivate form = screen(4);
        activate(form, "1234");
        EditText pin = form.findViewById(R.id.pin_code_activate);
        StandInRule.waitFor(() -> !pin.isEnabled());

        // the request carries the device id; the key given is the one the app logs in with
        assertTrue(services.http.log.get(0).startsWith("GET activation.driver-service.example/ActivateMobile/?KEY2=" + AppUtils.deviceId + "&PIN=1234"));
        assertFalse(AppUtils.deviceId.isEmpty());
        assertEquals("K3-77", form.getSharedPreferences("iTaxi", 0).getString("KEY3", ""));
        assertEquals("K3-77", AppUtils.sessionKey);
        assertEquals("org-1", form.getSharedPreferences("iTaxi", 0).getString("org_uuid", ""));
        ArrayList<RouteData> orgs = new ArrayList<>();
        app.uploader.loadOrganizations(orgs);
        assertEquals(1, orgs.size());
        assertEquals("Такси Север", orgs.get(0).from);
        assertEquals(1, orgs.get(0).count);
        assertEquals("10.0.0.1", orgs.get(0).points.get(0).name);
        assertEquals(20403, orgs.get(0).points.get(0).priority);
    }

    // The dispatch server the link takes: the directory's list when it gives one, else the servers
    // of the active organization, stored at activation.
    @Test
    public void linkTakesTheDirectorysServerElseTheActiveOrganizations() throws Exception {
        RouteData org = new RouteData();
        org.to = "org-1";
        IpEndpoint stored = new IpEndpoint();
        stored.name = "127.0.0.1";
        stored.priority = 20405;
        org.points.add(stored);
        app.uploader.addOrganization(org);
        app.uploader.activateOrganization("org-1");
        AppRun.installed(app);
        ServerConnectionThread link = new ServerConnectionThread(null, app, TaxiTestSupport.orderManager());

        ServerConnectionThread.nextIpFetchTime = 0;
        link.fetchServerIp();
        link.switchToNextServer();
        assertEquals(20405, link.serverPort);

        services.reply("dev/get_ip", "[{\"IP\":\"127.0.0.1\",\"Port\":\"20404\"}]");
        ServerConnectionThread.nextIpFetchTime = 0;
        link.fetchServerIp();
        link.switchToNextServer();
        assertTrue(services.http.log.get(0).startsWith("POST ip-directory.example/dev/get_ip/"));
        assertEquals(20404, link.serverPort);
    }

    @Test
    public void activationRefusedShowsServerText() throws Exception {
        services.reply("ActivateMobile", activationReply("error", "Неверный PIN код"));
        FormMainActivate form = screen(4);
        activate(form, "9999");
        StandInRule.waitFor(() -> snackbar(form) != null);

        assertEquals("Неверный PIN код", snackbar(form));
        assertEquals("", ((EditText) form.findViewById(R.id.pin_code_activate)).getText().toString());
        assertEquals("", form.getSharedPreferences("iTaxi", 0).getString("KEY3", ""));
    }

    private FormMainActivate sendPhone(int stage, String path, String reply) throws Exception {
        services.reply(path, reply);
        FormMainActivate form = screen(stage);
        EditText phone = form.findViewById(R.id.edit_enter_phone);
        phone.setText("+79001234567");
        assertEquals("+7 900 123 45 67", phone.getText().toString());
        Button send = form.findViewById(R.id.button_resend_pin);
        assertTrue(send.isEnabled());
        send.performClick();
        StandInRule.waitFor(() -> snackbar(form) != null);
        return form;
    }

    private void sendSmsPin(FormMainActivate form, String pin) {
        ((EditText) form.findViewById(R.id.edit_enter_pin)).setText(pin);
        Button next = form.findViewById(R.id.button_next);
        assertTrue(next.isEnabled());
        next.performClick();
    }

    @Test
    public void newDriverByPhoneAndSmsPinOpensQuestionnaire() throws Exception {
        FormMainActivate form = sendPhone(1, "api/PhoneNewDriver",
                "{\"result\":\"done\",\"err_txt\":\"PIN код отправлен по SMS\",\"max_msg_count\":3}");
        assertEquals("PIN код отправлен по SMS", snackbar(form));
        assertTrue(services.http.log.get(0).startsWith("POST crm.driver-service.example:20514/api/PhoneNewDriver/ phone=79001234567"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.edit_enter_pin).getVisibility());

        services.reply("api/NewDriverEnterPIN", "{\"result\":\"done\",\"err_txt\":\"Заполните анкету\",\"uuid\":\"anket-7\"}");
        sendSmsPin(form, "4321");
        StandInRule.waitFor(() -> form.getFragmentManager().findFragmentByTag("Anket") != null);

        assertTrue(services.http.log.get(1).contains("/api/NewDriverEnterPIN/ pin=4321"));
        assertEquals("anket-7", PreferenceManager.getDefaultSharedPreferences(form).getString("UUIDAnket", ""));
    }

    @Test
    public void newDriverPhoneRefusedShowsServerText() throws Exception {
        FormMainActivate form = sendPhone(1, "api/PhoneNewDriver", "{\"result\":\"error\",\"err_txt\":\"Номер уже зарегистрирован\"}");
        assertEquals("Номер уже зарегистрирован", snackbar(form));
        assertEquals(View.INVISIBLE, form.findViewById(R.id.edit_enter_pin).getVisibility());
    }

    private static final String ANKET = "{\"result\":\"done\",\"err_txt\":\"\",\"items\":["
            + "{\"caption\":\"Фамилия\",\"namefield\":\"last_name\",\"resname\":\"\",\"typeitem\":\"text\",\"val\":\"@V\"},"
            + "{\"caption\":\"Стаж\",\"namefield\":\"exp\",\"resname\":\"\",\"typeitem\":\"list\",\"val\":\"2\","
            + "\"items\":[{\"name\":\"1 год\",\"id\":\"1\"},{\"name\":\"2 года\",\"id\":\"2\"}]}]}";

    private FormAnket questionnaire(String lastName) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UUIDAnket", "anket-7").commit();
        services.reply("api/LoadQuestionnaire", ANKET.replace("@V", lastName));
        FormMainActivate form = screen(2);
        FormAnket anket = (FormAnket) form.getFragmentManager().findFragmentByTag("Anket");
        StandInRule.waitFor(() -> app.items.size() == 4);
        assertTrue(services.http.log.get(0).contains("/api/LoadQuestionnaire/ uuid=anket-7"));
        return anket;
    }

    @Test
    public void questionnaireLoadsAndSaves() throws Exception {
        FormAnket anket = questionnaire("Иванов");
        assertEquals("header", app.items.get(0).type);
        assertEquals("Иванов", app.items.get(1).value);
        assertEquals("2 года", app.items.get(2).options.get(1).name);
        assertEquals("footer", app.items.get(3).type);

        services.reply("api/SaveQuestionnaire", "{\"result\":\"done\",\"err_txt\":\"Анкета отправлена на проверку\"}");
        anket.submitAnket();
        FormMainActivate form = (FormMainActivate) anket.activity;
        StandInRule.waitFor(() -> form.getFragmentManager().findFragmentByTag("AnketMsg") != null);

        String save = services.http.log.get(1);
        assertTrue(save.contains("/api/SaveQuestionnaire/ uuid=anket-7"));
        assertTrue(save.contains(java.net.URLEncoder.encode(
                "{\"typeitem\":\"text\",\"namefield\":\"last_name\",\"val\":\"Иванов\"},"
                        + "{\"typeitem\":\"list\",\"namefield\":\"exp\",\"val\":\"2\"}", "UTF-8")));
        Fragment msg = form.getFragmentManager().findFragmentByTag("AnketMsg");
        assertEquals("Анкета отправлена на проверку",
                ((TextView) msg.getView().findViewById(R.id.anket_msg_text)).getText().toString());
    }

    @Test
    public void questionnaireWithEmptyRequiredFieldIsNotSent() throws Exception {
        FormAnket anket = questionnaire("");
        anket.submitAnket();
        FormMainActivate form = (FormMainActivate) anket.activity;
        StandInRule.waitFor(() -> snackbar(form) != null);

        assertEquals("Заполните поле «Фамилия»", snackbar(form));
        assertEquals(1, services.http.log.size());
    }

    @Test
    public void restoreByPhoneAndPinRestartsIntoMain() throws Exception {
        FormMainActivate form = sendPhone(3, "api/RestoreDriverPhone", "{\"result\":\"done\",\"err_txt\":\"PIN код отправлен\"}");
        assertTrue(services.http.log.get(0).contains("/api/RestoreDriverPhone/ phone=79001234567"));
        services.reply("api/EnterPINRestoreDriverPhone", "{\"result\":\"done\",\"err_txt\":\"\"}");
        sendSmsPin(form, "5555");
        Button next = form.findViewById(R.id.button_next);
        StandInRule.waitFor(() -> next.getText().toString().equals(form.getString(R.string.RestartApp)));

        assertTrue(services.http.log.get(1).contains("/api/EnterPINRestoreDriverPhone/ pin=5555"));
        next.performClick();
        assertTrue(form.isFinishing());
        Intent main = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void restorePinRefusedShowsServerText() throws Exception {
        FormMainActivate form = sendPhone(3, "api/RestoreDriverPhone", "{\"result\":\"done\",\"err_txt\":\"PIN код отправлен\"}");
        services.reply("api/EnterPINRestoreDriverPhone", "{\"result\":\"error\",\"err_txt\":\"Неверный PIN\"}");
        sendSmsPin(form, "0000");
        StandInRule.waitFor(() -> "Неверный PIN".equals(snackbar(form)));

        assertEquals(View.INVISIBLE, form.findViewById(R.id.edit_enter_pin).getVisibility());
        assertFalse(form.isFinishing());
    }

    // The language menu: after English is chosen the activation screen and the main menu show it.
    @Test
    public void chosenLanguageShowsOnActivationAndMainMenu() {
        FormMainActivate form = screen(4);
        shadowOf(form).clickMenuItem(R.id.menu_lang_en);
        FormMainActivate again = Robolectric.buildActivity(FormMainActivate.class, shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals("App activation", ((Button) again.findViewById(R.id.button)).getText().toString());

        app.getSharedPreferences("iTaxi", 0).edit().putString("KEY3", "K3").commit();
        RecordingActivity main = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        assertEquals("Shift", ((MenuItem2) main.menuItems.get(0)).caption);
    }
}
