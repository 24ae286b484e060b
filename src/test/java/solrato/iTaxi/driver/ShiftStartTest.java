package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.orders.AppUtils;
import app.orders.ZonesFragment2;
import solrato.iTaxi.taxi068.R;

/** Shift start: PIN screen -> SetSmenaParam, the server's answer opens the zone choice, the chosen zone is sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TMainClassApp.class)
public class ShiftStartTest {

    /** Plays the service's side of the Messenger protocol: keeps every message the screen sends. */
    private final List<Message> toService = new ArrayList<>();
    private ActivityController<FormEnterSmen> controller;
    private FormEnterSmen form;

    @Before
    public void setUp() {
        AppUtils.format = "xml";
        Application app = RuntimeEnvironment.getApplication();
        // The shift button of the main menu (RC 2001) starts the screen.
        app.getSharedPreferences("iTaxi", 0).edit().putString("KEY3", "K3").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.handleMenuItem(2001);
        Intent start = shadowOf(main).getNextStartedActivity();
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toService.add(Message.obtain(msg));
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SolratoService.class), service.getBinder());
        controller = Robolectric.buildActivity(FormEnterSmen.class, start).setup();
        form = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The XML of the last packet the screen handed to the service (what=1, arg1=21). */
    private String lastSent() {
        Message m = toService.get(toService.size() - 1);
        assertEquals(21, m.arg1);
        return m.getData().getString("XML");
    }

    /** A server text packet as the service passes it on: arg1 4, arg2 the command, XML after a 39-byte head. */
    private void reply(String xml) throws Exception {
        form.replyMessenger.send(ServiceRecorder.serverText(xml));
        idle();
    }

    private void enterPin(String pin) {
        ((EditText) form.findViewById(R.id.pin_code_activate)).setText(pin);
        form.findViewById(R.id.button).performClick();
        idle();
    }

    @Test
    public void pinStartsShiftThenChosenZoneIsSent() throws Exception {
        assertEquals(65530, toService.get(0).what);
        assertEquals(form.replyMessenger, toService.get(0).replyTo);

        enterPin("1234");
        assertEquals("<mdv ver=\"1\" command=\"SetSmenaParam\" Type=\"1\" PIN=\"1234\" ID=\"0\" />", lastSent());

        reply("<mdv command=\"txt_msg\"><TXTMessage>Смена открыта</TXTMessage><StatusTaP_ID>3</StatusTaP_ID><show_zones/></mdv>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(form.getFragmentManager().findFragmentByTag("EnterZone") instanceof ZonesFragment2);
        assertEquals("<mdv ver=\"1\" command=\"list_zones\" />", lastSent());

        reply("<mdv command=\"list_zones\">"
                + "<Zone ID=\"11\" NumQueue=\"0\" Orders=\"2\" ActivCar=\"0\" item1=\"3\" item2=\"2\" Z_Name=\"Центр\"/>"
                + "<Zone ID=\"12\" NumQueue=\"0\" Orders=\"0\" ActivCar=\"0\" item1=\"1\" item2=\"0\" Z_Name=\"Вокзал\"/></mdv>");
        ListView list = (ListView) form.findViewById(R.id.ListViewOrders);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Вокзал", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_work_smena3)).getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals("<mdv ver=\"1\" command=\"set_new_curr_zone\" ID=\"12\" />", lastSent());

        // The refreshed list puts the driver in the queue of that zone: the screen closes.
        reply("<mdv command=\"list_zones\"><Zone ID=\"12\" NumQueue=\"1\" Orders=\"0\" ActivCar=\"1\" item1=\"1\" item2=\"0\" Z_Name=\"Вокзал\"/></mdv>");
        assertTrue(form.isFinishing());
    }

    @Test
    public void emptyPinSendsNothing() {
        enterPin("");
        assertFalse(form.findViewById(R.id.button).isEnabled());
        assertEquals(1, toService.size());
    }

    @Test
    public void refusalIsShownAndScreenCloses() throws Exception {
        enterPin("0000");
        reply("<mdv command=\"txt_msg\"><TXTMessage>Неверный PIN</TXTMessage></mdv>");
        assertEquals("Неверный PIN", ((TextView) form.findViewById(R.id.dialog_message_textView1)).getText().toString());
        // the text stays two seconds in view, the screen answering meanwhile, then it closes
        assertFalse(form.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(form.getFragmentManager().findFragmentByTag("EnterZone"));
        assertTrue(form.isFinishing());
        // once closed, the screen lets go of the service
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(form.servConn));
    }

    /** MainActivity's host for dialogs 13 (shift PIN) and 15 (mileage): keeps what is sent and which dialog is asked for. */
    @Test
    public void shiftPinDialogAsksMileageWhenCarCountsIt() {
        RecordingActivity main = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("Type", "1");
        extras.putString("ID", "7");
        EditText pin = new EditText(main);
        pin.setText("1234");

        new SetShiftPinListener(extras, pin, main).onClick(null, 0);
        assertEquals("<mdv ver=\"1\" command=\"SetSmenaParam\" Type=\"1\" PIN=\"1234\" ID=\"7\" />", main.sent.get(0));

        main.mileage = 1;
        new SetShiftPinListener(extras, pin, main).onClick(null, 0);
        assertEquals(15, main.dialogId);
        assertNotNull(main.dialogArgs);
        EditText km = new EditText(main);
        km.setText("120500");
        new MileageDialogListener(main.dialogArgs, km, main).onClick(null, 0);
        assertEquals("<mdv ver=\"1\" command=\"SetSmenaParam\" Type=\"1\" PIN=\"1234\" Mil=\"120500\" ID=\"7\" />", main.sent.get(1));
    }
}
