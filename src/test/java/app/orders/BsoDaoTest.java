package app.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BsoDaoTest {
    private final BsoDao dao = new BsoDao(RuntimeEnvironment.getApplication());

    // The outgoing queue as ServerConnectionThread uses it: queued, counted on each send, read back
    // after a restart, deleted on the server's ack.
    @Test
    public void outgoingPacketQueueRoundTrip() {
        String packet = dao.codec.encodeBytes(new byte[]{1, 2, 3, (byte) 0xFE});
        long first = dao.insertOutCome(56, 0, 0, 7, 20, true, false, 0, false, packet);
        long second = dao.insertOutCome(23, 0, 0, 8, 16, false, false, 0, true, "");
        dao.incSendFlag(first);

        Cursor c = dao.dbHelper.getReadableDatabase().rawQuery(
                "SELECT * FROM OutCome WHERE _id=?", new String[]{String.valueOf(first)});
        assertTrue(c.moveToFirst());
        assertEquals(56, c.getInt(c.getColumnIndexOrThrow("TypeCommand")));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("CountSend")));
        assertEquals(1, c.getInt(c.getColumnIndexOrThrow("CallbackInfoSend")));
        assertTrue(Arrays.equals(new byte[]{1, 2, 3, (byte) 0xFE},
                dao.codec.decodeBytes(c.getString(c.getColumnIndexOrThrow("OutComeBuffer")))));
        c.close();

        dao.deleteOutCome(first);
        c = dao.dbHelper.getReadableDatabase().rawQuery("SELECT _id FROM OutCome", new String[0]);
        assertEquals(1, c.getCount());
        assertTrue(c.moveToFirst());
        assertEquals(second, c.getLong(0));
        c.close();
    }

    // Config files as OrderManager.saveConfFile stores them: the newest of a type wins, and a
    // deleted organization's files go.
    @Test
    public void configFilesNewestWinsAndDeleteByUuid() {
        saveConfFile(1, "org-a", "<statuses v=\"1\"/>");
        saveConfFile(1, "org-b", "<statuses v=\"2\"/>");
        saveConfFile(2, "org-a", "<rules/>");
        assertEquals("<statuses v=\"2\"/>", dao.getConfig(1));
        assertEquals(Arrays.asList("org-a", "org-a", "org-b"), dao.getConfigUuids());

        dao.deleteConfFile("org-b");
        assertEquals("<statuses v=\"1\"/>", dao.getConfig(1));
        assertEquals("", dao.getConfig(3));
    }

    @Test
    public void tariffsKeepInsertionOrderAndDeleteById() {
        dao.addTariff("5", "<Tariff ID=\"5\"/>");
        dao.addTariff("6", "<Tariff ID=\"6\"/>");
        dao.deleteTariff("5");
        assertEquals(Arrays.asList("<Tariff ID=\"6\"/>"), dao.getTariffs());
    }

    private void saveConfFile(int type, String uuid, String text) {
        ContentValues values = new ContentValues();
        values.put("UUID", uuid);
        values.put("MTConfigType_ID", type);
        values.put("Conf_File", text);
        dao.dbHelper.getWritableDatabase().insert("ConfFile", null, values);
    }

    // Packets past their deadline leave the queue together, however many stand in a row.
    @Test
    public void overduePacketsLeaveTheQueueTogether() {
        solrato.iTaxi.driver.AppRun.installed(RuntimeEnvironment.getApplication());
        ServerConnectionThread link = new ServerConnectionThread(null, RuntimeEnvironment.getApplication(), null);
        long past = System.currentTimeMillis() - 1000;
        link.sendPacketXml("<a/>", true, true, past, false);
        link.sendPacketXml("<b/>", true, true, past, false);
        link.sendPacketXml("<c/>", true, false, 0, false);
        link.deleteOverduePackets(true, link.outcomeStore);
        assertEquals(1, link.outcomePackets.size());
        assertEquals(false, ((SessionState) link.outcomePackets.get(0)).enabledB);
    }
}
