package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.orders.BsoDao;
import app.orders.FileUploadThread;
import app.orders.OrderDraft;
import solrato.iTaxi.taxi068.R;
import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class SignUploadTest {
    // The customer signs; the signature is saved as a JPEG and queued in SendFile for upload.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureSavedAsJpegAndQueued() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TUserSign.class).putExtra("Order_ID", "77").putExtra("TXTMoney", "<b>310</b>");
        TUserSign sign = Robolectric.buildActivity(TUserSign.class, intent).setup().get();
        iSignImageView pad = sign.findViewById(R.id.iSignImageView1);
        pad.layout(0, 0, 300, 200);
        pad.strokes.add(new iSignImageView.SignStroke(10, 10, 200, 150, 0.5f));
        sign.findViewById(R.id.ButtonMenu2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());

        BsoDao db = new BsoDao(app);
        Cursor c = db.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM SendFile", new String[0]);
        assertTrue(c.moveToFirst());
        assertEquals("sign_user", c.getString(c.getColumnIndexOrThrow("Command")));
        assertEquals("77", c.getString(c.getColumnIndexOrThrow("OrderID")));
        File jpeg = new File(c.getString(c.getColumnIndexOrThrow("PathFile")));
        c.close();
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(jpeg)) {
            in.read(head);
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    // FileUploadThread posts the queued file to <Server_IP>:<PortSendFile>. The stand-in refuses
    // it (404), so the file and its SendFile row stay for the next pass.
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void uploadRefusedKeepsFileQueued() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File jpeg = File.createTempFile("sign", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        OrderDraft item = new OrderDraft();
        item.status = "sign_user";
        item.to = jpeg.getAbsolutePath();
        item.price = "77";
        BsoDao db = new BsoDao(app);
        db.addSendFile(item);

        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        app.getSharedPreferences("iTaxi", Context.MODE_PRIVATE).edit().putString("PortSendFile", "" + port).commit();
        HttpStandIn standIn = HttpStandIn.start(Files.createTempDirectory("upload").toFile(), port);
        HandlerThread replies = new HandlerThread("replies");
        replies.start();
        FileUploadThread upload = new FileUploadThread(new Messenger(new Handler(replies.getLooper())), app);
        upload.start();
        for (int i = 0; i < 100 && standIn.log.isEmpty(); i++) Thread.sleep(100);
        upload.zIsRun = false;
        standIn.stop();

        String post = standIn.log.get(0);
        assertTrue(post, post.startsWith("POST 127.0.0.1:" + port + "/ Command=sign_user&Order_ID=77&"));
        assertTrue(post, post.contains("&BinData_JPGFile_ToSave=%2F9j%2F"));
        assertTrue(jpeg.exists());
        Cursor c = db.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM SendFile", new String[0]);
        assertEquals(1, c.getCount());
        c.close();
    }
}
