package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.orders.AppUtils;
import solrato.iTaxi.taxi068.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferMoneyTest {
    private final ServiceRecorder service = new ServiceRecorder();
    private TransferMoney form;

    @After
    public void tearDown() {
        AppUtils.format = "xml";
    }

    private void open() {
        form = Robolectric.buildActivity(TransferMoney.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.edit_enter_phone)).setText("+7 912 345 67 89");
        form.findViewById(R.id.button_resend_pin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // What the screen sends through SolratoService: arg1 21 with the request text.
    private String lastRequest() {
        shadowOf(Looper.getMainLooper()).idle();
        Message msg = service.messages.get(service.messages.size() - 1);
        assertEquals(21, msg.arg1);
        return msg.getData().getString("XML");
    }

    // The server's answer as the service hands it on: text packet 56, text after a 39-byte header.
    private void reply(String xml) throws Exception {
        service.replyTo.send(ServiceRecorder.serverText(xml));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        return ((TextView) form.findViewById(R.id.text_licence)).getText().toString();
    }

    @Test
    public void findsDriverAndTransfers() throws Exception {
        open();
        assertEquals(65530, service.messages.get(0).what);
        assertEquals(2002, service.messages.get(1).arg1);
        assertEquals("<mdv ver=\"1\" command=\"transfer_money_find\" ><phone_prefix>7</phone_prefix><phone>9123456789</phone></mdv>", lastRequest());

        reply("<mdv command=\"transfer_money_find\"><result>done</result><TXTMessage>Водитель Петров</TXTMessage><PersTo>123</PersTo><ClientTo>0</ClientTo></mdv>");
        assertEquals("Водитель Петров", shown());
        ((EditText) form.findViewById(R.id.edit_enter_pin)).setText("500");
        form.findViewById(R.id.button_next).performClick();
        assertEquals("<mdv ver=\"1\" command=\"transfer_money_to\" ><money_to>500</money_to><pers_to>123</pers_to><client_to>0</client_to></mdv>", lastRequest());

        reply("<mdv command=\"transfer_money_to\"><result>done</result><TXTMessage>Переведено 500</TXTMessage></mdv>");
        assertEquals("Переведено 500", shown());
        assertEquals(View.VISIBLE, form.findViewById(R.id.button_resend_pin).getVisibility());

        AppUtils.format = "json";
        form.findViewById(R.id.button_next).performClick();
        assertTrue(lastRequest().startsWith("{ \"cmd\":\"transfer_money_to\", "));
    }

    // A second lookup that finds a driver and a client again: the choice shows the new ones. Android
    // builds dialog 1 once and prepares it again, without arguments, on each later showDialog(1).
    @Test
    public void secondChoiceShowsTheNewLookup() throws Exception {
        open();
        reply("<mdv command=\"transfer_money_find\"><result>done</result><TXTMessage>Водитель Петров</TXTMessage><TXTMessageClient>Клиент Иванов</TXTMessageClient><PersTo>123</PersTo><ClientTo>45</ClientTo></mdv>");
        android.app.AlertDialog choice = (android.app.AlertDialog) form.onCreateDialog(1, null);
        choice.show();
        reply("<mdv command=\"transfer_money_find\"><result>done</result><TXTMessage>Водитель Сидоров</TXTMessage><TXTMessageClient>Клиент Смирнов</TXTMessageClient><PersTo>124</PersTo><ClientTo>46</ClientTo></mdv>");
        form.onPrepareDialog(1, choice, null);
        assertEquals("Клиент Смирнов\nВодитель Сидоров", ((TextView) choice.findViewById(android.R.id.message)).getText().toString());
    }

    // Azerbaijan chosen in the country list, on a screen in the app's language: the number is split by +994.
    @Test
    public void chosenCountrySplitsTheNumberByItsPrefix() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("lang", "az").commit();
        form = Robolectric.buildActivity(TransferMoney.class).setup().get();
        assertEquals("Tap", ((Button) form.findViewById(R.id.button_resend_pin)).getText().toString());
        // the country list as a tap on the flag opens it (Robolectric's showDialog leaves out onCreateDialog(id, args))
        Dialog countries = form.onCreateDialog(0, null);
        countries.show();
        shadowOf((ListView) countries.findViewById(R.id.main_menu_listView)).performItemClick(1);
        ((EditText) form.findViewById(R.id.edit_enter_phone)).setText("+994 55 210 47 36");
        form.findViewById(R.id.button_resend_pin).performClick();
        assertEquals("<mdv ver=\"1\" command=\"transfer_money_find\" ><phone_prefix>994</phone_prefix><phone>552104736</phone></mdv>", lastRequest());
    }

    @Test
    public void unknownPhoneShowsServerText() throws Exception {
        open();
        reply("<mdv command=\"transfer_money_find\"><result>error</result><TXTMessage>Номер не найден</TXTMessage></mdv>");
        assertEquals("Номер не найден", shown());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.edit_enter_pin).getVisibility());
    }
}
