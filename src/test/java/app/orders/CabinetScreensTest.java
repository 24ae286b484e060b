package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import solrato.iTaxi.driver.FeedbackOrderListener;
import solrato.iTaxi.driver.FormDetailOrderInfo;
import solrato.iTaxi.driver.MainActivity;
import solrato.iTaxi.driver.TMainClassApp;
import solrato.iTaxi.taxi068.R;

// The cabinet screens on a MainActivity whose sendXmlPacket keeps what would go to the server; the
// server's replies are in the preferences under the command's name, as the screens read them.
@RunWith(RobolectricTestRunner.class)
public class CabinetScreensTest {

    public static class Host extends MainActivity {
        final ArrayList<String> sent = new ArrayList<>();

        @Override
        public void onCreate(Bundle b) {
            setTheme(R.style.BlackTheme);
            super.onCreate(b);
        }

        @Override
        public void sendXmlPacket(String data, Boolean a, Boolean b, long deadline, Boolean c) {
            sent.add(data);
        }
    }

    private static void reply(String command, String answer) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(command, answer).commit();
    }

    private static Host show(Fragment f) {
        RuntimeEnvironment.getApplication().getSharedPreferences("iTaxi", android.content.Context.MODE_PRIVATE).edit()
                .putString("KEY3", "K3").commit();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ShadowLooper.idleMainLooper();
        return host;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void allDriversChatShowsServerMessagesAndSends() {
        reply("chat_all_get_msg", "<mdv><m who=\"true\" id=\"1\" time_msg=\"10:00\" user_name=\"Ivan\">Привет</m>"
                + "<m who=\"false\" id=\"2\" time_msg=\"10:01\">Здравствуйте</m></mdv>");
        ChatFragment2 chat = new ChatFragment2();
        Host host = show(chat);
        assertTrue(host.sent.get(0).contains("command=\"chat_all_get_msg\""));
        RecyclerView list = chat.rootView.findViewById(R.id.ChatlistView);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Ivan", text(list.getChildAt(0), R.id.UserName));
        assertEquals("10:00", text(list.getChildAt(0), R.id.time_msg));

        ((EditText) chat.rootView.findViewById(R.id.chat_editText)).setText("Еду");
        chat.rootView.findViewById(R.id.send_message).performClick();
        assertEquals("<mdv ver=\"1\" command=\"chat_all_add_msg\" >Еду </mdv>", host.sent.get(1));

        // nothing typed: nothing goes out
        chat.rootView.findViewById(R.id.send_message).performClick();
        assertEquals(2, host.sent.size());
    }

    @Test
    public void chatReplyThatIsNotXmlOrJsonLeavesTheListAsItWas() {
        reply("chat_all_get_msg", "<mdv><m who=\"true\" id=\"1\" time_msg=\"10:00\">Привет</m></mdv>");
        ChatFragment2 chat = new ChatFragment2();
        show(chat);
        reply("chat_all_get_msg", "{broken");
        chat.updateChatAll();
        assertEquals(1, chat.messages.size());
    }

    // A visible chat page polls; it stops when the page goes with its screen, so a closed chat sends nothing.
    @Test
    public void chatPagesStopPollingWhenTheyGo() {
        ChatFragment2 all = new ChatFragment2();
        ChatFragment3 drivers = new ChatFragment3();
        Host host = show(all);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, drivers).commitNow();
        all.setUserVisibleHint(true);
        drivers.setUserVisibleHint(true);
        assertNotNull(all.refreshTimer);
        assertNotNull(drivers.refreshTimer);
        host.getSupportFragmentManager().beginTransaction().remove(all).remove(drivers).commitNow();
        assertNull(all.refreshTimer);
        assertNull(drivers.refreshTimer);
    }

    @Test
    public void profileShowsPersonalInfoPhonesAndRoyalties() {
        reply("get_main_pers_info", "<mdv><pers_info1>Иванов Иван</pers_info1><trans_info1>Лада, А123ВС</trans_info1>"
                + "<phones><p p=\"+79001234567\" type=\"моб\"/></phones><royalties><r name=\"Смена\" m=\"150.5\">в сутки</r></royalties></mdv>");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PhotoDriver", "").commit();
        ProfileFragment profile = new ProfileFragment();
        Host host = show(profile);
        assertEquals("<mdv ver=\"1\" command=\"get_main_pers_info\" />", host.sent.get(0));
        assertEquals("Иванов Иван", text(profile.profileView, R.id.pers_info1));
        assertEquals("Лада, А123ВС", text(profile.profileView, R.id.trans_info1));
        ListView phones = profile.profileView.findViewById(R.id.phones_listView);
        assertEquals("+79001234567", text(phones.getAdapter().getView(0, null, phones), R.id.phone));
        ListView royalties = profile.profileView.findViewById(R.id.royalties_ListView);
        assertEquals("150.5", text(royalties.getAdapter().getView(0, null, royalties), R.id.text_money));
    }

    // A new device: no photo stored yet, and a reply that can't be read.
    @Test
    public void profileWithAnUnreadableReplyShowsEmptyFields() {
        reply("get_main_pers_info", "<mdv><pers_info1>");
        ProfileFragment profile = new ProfileFragment();
        show(profile);
        assertEquals("", text(profile.profileView, R.id.pers_info1));
        assertEquals(0, profile.phones.size());
    }

    // Rows of table TextMsg as the server's news (type 1) and messages (type 2) are stored.
    private static void store(int type, String id, String text, int isShow) {
        TMainClassApp app = (TMainClassApp) RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("TypeMsg", type);
        values.put("Status", 0);
        values.put("TimeReg", System.currentTimeMillis());
        values.put("SoundTime", 0);
        values.put("ShowTime", 0);
        values.put("IDMsg", id);
        values.put("Txt_msg", text);
        values.put("is_show", isShow);
        app.uploader.dbHelper.getWritableDatabase().insert("TextMsg", null, values);
    }

    @Test
    public void newsAndMessagesFromTheStoreAreListed() {
        TMainClassApp app = (TMainClassApp) RuntimeEnvironment.getApplication();
        store(1, "n1", "Новость <b>дня</b>", 0);
        store(2, "m1", "Сообщение 1", 1);
        store(2, "m2", "Сообщение 2", 0);
        show(new NewsFragment());
        app.dataStore.news.clear();
        app.uploader.loadNews(app.dataStore.news);

        NewsFragment news = new NewsFragment();
        show(news);
        ListView newsList = news.rootView.findViewById(R.id.news_listView);
        assertEquals(1, newsList.getAdapter().getCount());
        assertEquals("Новость дня", text(newsList.getAdapter().getView(0, null, newsList), R.id.text_message));

        MessagesFragment messages = new MessagesFragment();
        Host host = show(messages);
        // the page built again lists each message once
        host.getSupportFragmentManager().beginTransaction().detach(messages).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(messages).commitNow();
        ListView list = messages.rootView.findViewById(R.id.messages_listView);
        assertEquals(2, list.getAdapter().getCount());
        // shown (is_show=1) ones first
        assertEquals("Сообщение 1", text(list.getAdapter().getView(0, null, list), R.id.text_message));
    }

    @Test
    public void noStoredMessagesListNothing() {
        MessagesFragment messages = new MessagesFragment();
        show(messages);
        assertEquals(0, ((ListView) messages.rootView.findViewById(R.id.messages_listView)).getAdapter().getCount());
    }

    private static final String ORDER = "<I type=\"1\" order_uuid=\"u-7\" tp=\"12.03 10:15\" os=\"Выполнен\" typepay=\"Наличные\""
            + " teo=\"\" money=\"350\" start=\"Ленина 1\" stop=\"Мира 5\" numzakaz=\"152\" dist=\"4.2\" pname=\"Пётр\""
            + " tmodel=\"Веста\" tmarka=\"Лада\" is_driver_feedback=\"1\" is_show_check=\"1\" to=\"0\" osi=\"\" comment=\"\""
            + " bb=\"\" cm=\"\" ab=\"\" gnum=\"7\" pfio=\"Петров П.\"/>";

    @Test
    public void archiveListsOrdersAndSendsFeedbackAndCheck() {
        ArchiveOrdersFragment archive = new ArchiveOrdersFragment();
        Host host = show(archive);
        assertEquals("<mdv ver=\"1\" command=\"last_archive_orders_n2\" item=\"0\" />", host.sent.get(0));

        reply("last_archive_orders_n2", "<mdv>" + ORDER + "</mdv>");
        archive.loadArchivedOrders();
        RecyclerView list = archive.rootView.findViewById(R.id.archive_orders_listView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ленина 1", text(row, R.id.text_street_info));
        assertEquals("152", text(row, R.id.numorder));
        // dark text on the light row
        assertEquals(android.graphics.Color.BLACK, ((TextView) row.findViewById(R.id.numorder)).getCurrentTextColor());

        row.findViewById(R.id.CheckButton).performClick();
        assertEquals("<mdv ver=\"1\" command=\"check_order\" order_id=\"u-7\" />", host.sent.get(1));

        Bundle args = new Bundle();
        args.putString("order_uuid", "u-7");
        EditText input = new EditText(host);
        input.setText("Спасибо");
        new FeedbackOrderListener(args, input, host).onClick(null, 0);
        assertEquals("<mdv ver=\"1\" command=\"send_feedback_order\" order_uuid=\"u-7\" >Спасибо</mdv>", host.sent.get(2));

        // A tap on the row opens its detail screen.
        row.findViewById(R.id.item_bkg_unit).performClick();
        android.content.Intent detail = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(FormDetailOrderInfo.class.getName(), detail.getComponent().getClassName());
        assertEquals("152", detail.getStringExtra("numzakaz"));
    }

    @Test
    public void archiveRowMissingAnAttributeEndsTheListThere() {
        ArchiveOrdersFragment archive = new ArchiveOrdersFragment();
        show(archive);
        reply("last_archive_orders_n2", "<mdv>" + ORDER + "<I type=\"1\"/>" + ORDER + "</mdv>");
        archive.loadArchivedOrders();
        assertEquals(1, archive.orders.size());
    }

    private static Intent detail(boolean withTeo) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FormDetailOrderInfo.class);
        i.putExtra("numzakaz", "152");
        if (withTeo) i.putExtra("teo", "Эконом");
        i.putExtra("money", "350");
        i.putExtra("start", "Ленина 1");
        i.putExtra("tmarka", "Лада");
        i.putExtra("tmodel", "Веста");
        i.putExtra("route", "");
        return i;
    }

    @Test
    public void detailShowsOneArchiveOrder() {
        FormDetailOrderInfo form = Robolectric.buildActivity(FormDetailOrderInfo.class, detail(true)).setup().get();
        assertEquals("152, Эконом", form.getTitle().toString());
        assertEquals("350", text(form.getWindow().getDecorView(), R.id.money));
        assertEquals("Ленина 1", text(form.getWindow().getDecorView(), R.id.start));
        assertEquals("Лада", text(form.getWindow().getDecorView(), R.id.marka));
        assertEquals("Веста", text(form.getWindow().getDecorView(), R.id.model));
    }

    @Test
    public void detailWithoutTeoSkipsTheFields() {
        FormDetailOrderInfo form = Robolectric.buildActivity(FormDetailOrderInfo.class, detail(false)).setup().get();
        assertEquals("", text(form.getWindow().getDecorView(), R.id.money));
    }
}
