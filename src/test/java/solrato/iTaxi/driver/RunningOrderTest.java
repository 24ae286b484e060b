package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.orders.AppUtils;
import app.orders.CancelOrderDialog;
import app.orders.ChatFragment;
import app.orders.MessagesFragment;
import app.orders.OrderData;
import app.orders.OrderStop;
import app.orders.SettingsManager;
import app.orders.TreeNode;
import solrato.iTaxi.taxi068.R;

/** Running an order: the server's offer on the order screen, status buttons, cancel with a reason, order chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TMainClassApp.class)
public class RunningOrderTest {

    /** The screen's host; it keeps what goes to the server and which dialogs were asked for. */
    private ActivityController<RecordingActivity> controller;
    private RecordingActivity activity;
    private TaxoFragment taxo;

    @Before
    public void setUp() {
        AppUtils.format = "xml";
        RuntimeEnvironment.getApplication().getSharedPreferences("iTaxi", 0).edit().putString("KEY3", "K3").commit();
        controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        activity = controller.get();
        activity.orderStore = new OrderManager(new SettingsManager(activity), activity);
    }

    // The server's offer as the packet handler hands it over: status 11, start, one stop, a cancel
    // node (status 2, button 2 -> 110) with one reason.
    private OrderData offer(String id, boolean withReasons) {
        OrderData d = new OrderData();
        d.clientCode = id;
        d.statusCode = 11;
        d.isPrepaid = false;
        d.messageHtml = "";
        d.groupId = 120;
        d.startAddress = "Ленина, 1";
        d.endAddress = "Вокзал";
        OrderStop stop = new OrderStop();
        stop.homeId = 5;
        stop.street = "Мира";
        stop.home = "12";
        stop.region = "Центр";
        d.stops.add(stop);
        TreeNode cancel = new TreeNode();
        cancel.type = 2;
        cancel.count = 2;
        cancel.level = 2;
        cancel.index = 110;
        if (withReasons) {
            TreeNode reason = new TreeNode();
            reason.type = 7;
            reason.label = "Клиент не вышел";
            cancel.children.add(reason);
        }
        d.services.add(cancel);
        return d;
    }

    private void showOrder(OrderData d) {
        activity.orderStore.addOrUpdate(d);
        activity.orderStore.updateTopVisible();
        taxo = new TaxoFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, taxo).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private iButtonN1 button(int id) {
        return taxo.rootView.findViewById(id);
    }

    private String lastSent() {
        return activity.sent.get(activity.sent.size() - 1);
    }

    @Test
    public void offerShowsOnOrderScreenWithItsAddresses() {
        showOrder(offer("77", true));

        TextView start = activity.findViewById(R.id.Start_textView);
        assertEquals("Ленина, 1", start.getText().toString());
        assertEquals("Вокзал", ((TextView) activity.findViewById(R.id.Comment_textView)).getText().toString());
        ListView stops = activity.findViewById(R.id.addr_order);
        TextView firstStop = stops.getAdapter().getView(0, null, stops).findViewById(R.id.first_street);
        assertEquals("Мира 12", firstStop.getText().toString());
        // the screen asks the server for the order's details once
        assertTrue(activity.sent.contains("<mdv ver=\"1\" command=\"update_request\" type=\"show_taxo\" orderid=\"77\" ></mdv>"));

        // an update for an order the driver does not have changes nothing
        OrderData unknown = offer("78", true);
        unknown.statusCode = 3;
        assertFalse(activity.orderStore.applyUpdate(unknown));
        assertEquals("77", activity.orderStore.currentOrder.tariff.clientCode);
    }

    // The offer over the link opens the order screen with its stop and cancel move; the server's
    // status 110 for it takes it away and the menu is back.
    @Test
    public void offerFromServerOpensOrderScreenAndServerStatusEndsIt() {
        ServiceRecorder.toScreen(activity, "<mdv ver=\"1\" command=\"get_info_order\"><Orders IDDD=\"88\" Status=\"11\" TimeCloseText=\"120\""
                + " Start=\"Ленина, 1\" Stop=\"Вокзал\" TimePodachi=\"2030-01-01T10:00:00\">"
                + "<OrderEndAdrs street=\"Мира\" home=\"12\"/>"
                + "<IncludeStatMoveToStat ID=\"2\" StatusID=\"2\" ToStatusID=\"110\" ButtonPos=\"2\">"
                + "<IncludeStatMoveToStat ID=\"7\" AlarmMessage=\"Клиент не вышел\"/></IncludeStatMoveToStat></Orders></mdv>");

        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof TaxoFragment);
        OrderData shown = activity.orderStore.currentOrder.tariff;
        assertEquals("Ленина, 1", shown.text);
        assertEquals("Мира", shown.stops.get(0).street);
        assertEquals(110, shown.services.get(0).index);
        assertEquals("Клиент не вышел", shown.services.get(0).children.get(0).label);
        assertEquals(new java.util.GregorianCalendar(2030, 0, 1, 10, 0).getTimeInMillis(), shown.createdTime);
        assertEquals("Вокзал", ((TextView) activity.findViewById(R.id.Comment_textView)).getText().toString());

        ServiceRecorder.toScreen(activity, "<mdv ver=\"1\" command=\"set_order_status\"><Orders IDDD=\"88\" Status=\"110\"/></mdv>");
        assertFalse(activity.orderStore.hasOrder("88"));
        assertFalse(activity.getFragmentManager().findFragmentById(R.id.container) instanceof TaxoFragment);
    }

    // The tariff the order screen asks for comes back under its id: kept, applied to the order,
    // and its payment type sends the end of the order to the calculator.
    @Test
    public void tariffFromServerIsKeptAndApplied() {
        OrderData d = offer("77", true);
        d.comment = "T1";
        activity.orderStore.addOrUpdate(d);
        assertEquals(0, activity.orderStore.getEditMoneyType("77"));

        ServiceRecorder.toScreen(activity, TaxiTestSupport.TARIFF.replace("<Tariff CheckSumm=\"1\">", "<mdv ver=\"1\" command=\"get_tariff\" tariff_uuid=\"T1\">"
                + "<TypePay><P ID=\"0\" Name=\"Наличные\" ShortName=\"Нал\" ShowCalc=\"1\"/></TypePay>").replace("</Tariff>", "</mdv>"));

        assertEquals(1, activity.database.getTariffs().size());
        assertEquals("Город", activity.orderStore.findGroupByCode("T1").name);
        assertEquals(1, activity.orderStore.getEditMoneyType("77"));
    }

    @Test
    public void acceptAndEachNextStatusSendSetOrderStatus() {
        showOrder(offer("77", true));
        int[] expected = {2, 3, 4};
        for (int status : expected) {
            iButtonN1 left = button(R.id.LeftButton);
            assertEquals(status, left.tag);
            left.performClick();
            assertTrue(lastSent(), lastSent().startsWith("<mdv ver=\"1\" command=\"set_order_status\" orderid=\"77\" status=\"" + status + "\""));
            assertEquals(status, activity.orderStore.currentOrder.tariff.statusCode);

            // a second press while the button is blocked sends nothing
            int count = activity.sent.size();
            left.performClick();
            assertEquals(count, activity.sent.size());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            taxo.update();
        }
        assertEquals(1, button(R.id.LeftButton).tag);
    }

    private CancelOrderDialog openCancelDialog() {
        showOrder(offer("77", true));
        button(R.id.LeftButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        taxo.update();

        iButtonN1 center = button(R.id.CenterButton);
        assertEquals(110, center.tag);
        center.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CancelOrderDialog dialog = (CancelOrderDialog) activity.getSupportFragmentManager().findFragmentByTag("send_anket");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void cancelWithReasonSendsBreakOrderCause() {
        AlertDialog alert = (AlertDialog) openCancelDialog().getDialog();
        ((EditText) alert.findViewById(R.id.comments_driver)).setText("ждал 10 минут");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("<mdv ver=\"1\" command=\"break_order_cause\" orderid=\"77\" statusid=\"110\" reasonid=\"7\" >ждал 10 минут </mdv>", lastSent());
    }

    // Turned with the cancel dialog open, the screen is built anew: the dialog, its reasons lost,
    // closes.
    @Test
    public void cancelDialogClosesWhenTheScreenIsRebuilt() {
        openCancelDialog();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("send_anket"));
    }

    @Test
    public void cancelWithoutReasonsShowsDialog38AndSendsNothing() {
        showOrder(offer("77", false));
        button(R.id.LeftButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        taxo.update();
        int count = activity.sent.size();

        button(R.id.CenterButton).performClick();

        assertEquals(Integer.valueOf(38), activity.dialogs.get(activity.dialogs.size() - 1));
        assertEquals(count, activity.sent.size());
    }

    @Test
    public void chatMessageIsSentAndReplyShown() {
        activity.orderStore.addOrUpdate(offer("77", true));
        activity.orderStore.updateTopVisible();
        ChatFragment chat = new ChatFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<mdv ver=\"1\" command=\"chat_get_msg\" orderid=\"77\"> </mdv>", lastSent());

        // an empty field sends nothing
        int count = activity.sent.size();
        chat.view.findViewById(R.id.send_message).performClick();
        assertEquals(count, activity.sent.size());

        ((EditText) chat.view.findViewById(R.id.chat_editText)).setText("Подъезжаю");
        chat.view.findViewById(R.id.send_message).performClick();
        assertEquals("<mdv ver=\"1\" command=\"chat_add_msg\" orderid=\"77\" >Подъезжаю </mdv>", lastSent());

        // the server's reply to chat_get_msg, handed on by the main screen, then the screen refreshes
        ServiceRecorder.toScreen(activity, "<mdv ver=\"1\" command=\"chat_get_msg\" orderid=\"77\"><msg who=\"true\" id=\"1\" time_msg=\"12:00\" user_name=\"Клиент\">Выхожу</msg></mdv>");
        chat.refreshChat();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = chat.view.findViewById(R.id.ChatlistView);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView shown = list.getChildAt(0).findViewById(R.id.singleMessage);
        assertEquals("Выхожу", shown.getText().toString());

        // the page polls while visible and stops when it goes
        chat.setUserVisibleHint(true);
        assertNotNull(chat.timer);
        activity.getSupportFragmentManager().beginTransaction().remove(chat).commitNow();
        assertNull(chat.timer);
    }

    // Each fix brings the tracker's total distance; the taximeter takes what the trip moved since
    // the fix before, so a fix with no movement adds nothing.
    @Test
    public void taximeterTakesTheDistanceSinceTheLastFix() {
        OrderData d = offer("77", true);
        d.statusCode = 4;
        activity.orderStore.addOrUpdate(d);
        for (double total : new double[]{300, 300, 500}) {
            Bundle fix = new Bundle();
            fix.putDouble("Distance", total);
            fix.putDouble("Speed", 10);
            activity.onGpsFix(fix);
        }
        assertEquals(500, activity.orderStore.findOrderById("77").tariff.price, 1e-9);
    }

    // The chats' pages go with their screen: an order opened after them shows its own first page.
    @Test
    public void orderScreenAfterAnotherScreenShowsItsOwnPages() {
        activity.showForm(25);
        shadowOf(Looper.getMainLooper()).idle();
        activity.orderStore.addOrUpdate(offer("77", true));
        activity.orderStore.updateTopVisible();
        activity.showForm(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ленина, 1", ((TextView) activity.findViewById(R.id.Start_textView)).getText().toString());
    }

    // A list with an open order the driver has not seen rings the new-order sound.
    @Test
    public void newOrderInTheListRings() {
        // the device can play the app's sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("android.resource://solrato.iTaxi.taxi068/raw/neworderlist")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceRecorder.toScreen(activity, "<mdv ver=\"1\" command=\"list_orders\"><Order ID=\"501\" OrderInfo=\"Ленина, 1\" NearestTime=\"1\""
                + " TimePodachi=\"2030-01-01T10:00:00\" Lat=\"55.75\" Long=\"37.61\" is_disable=\"0\"/></mdv>");
        assertNotNull(activity.orderStore.alarmRingtone);
    }

    // The server's text message: its text alone is shown, and the cabinet's Messages tab lists it.
    @Test
    public void serverTextMessageIsShownAndKept() {
        ServiceRecorder.toScreen(activity, "<mdv ver=\"1\" command=\"txt_msg\"><TXTMessage>Смена №12 открыта</TXTMessage><ShowTime>1</ShowTime>"
                + "<SoundTime>0</SoundTime><StatusTaP_ID>3</StatusTaP_ID></mdv>");
        TextView shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Смена №12 открыта", shown.getText().toString());
        MessagesFragment messages = new MessagesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        ListView list = messages.rootView.findViewById(R.id.messages_listView);
        assertEquals("Смена №12 открыта", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_message)).getText().toString());
    }
}
