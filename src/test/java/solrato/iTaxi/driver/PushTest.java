package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.orders.AppUtils;
import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Notification push(String command) {
        Bundle data = new Bundle();
        data.putString("title", "Заказ");
        data.putString("notifcomment", "Новый заказ");
        if (command != null) data.putString("command", command);
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6468);
    }

    @Test
    public void pushShowsNotificationOpeningTheScreenOfItsCommand() {
        Intent opens = shadowOf(push("refuse").contentIntent).getSavedIntent();
        assertEquals(FormMainActivate.class.getName(), opens.getComponent().getClassName());
        assertEquals("refuse", opens.getStringExtra("TypeMessage"));

        Notification other = push("news");
        assertEquals(MainActivity.class.getName(), shadowOf(other.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Новый заказ", other.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushWithoutCommandOpensTheMainScreen() {
        assertEquals(MainActivity.class.getName(), shadowOf(push(null).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // The token goes to the registration service over TLS: the stand-in listens on 443 with a key made
    // for the run, which the client is told to trust.
    @Test
    public void tokenRefreshPostsTheToken() throws Exception {
        File dir = Files.createTempDirectory("push").toFile();
        new File(dir, "dev").mkdirs();
        Files.write(new File(dir, "dev/update_token").toPath(), "{\"result\":\"ok\"}".getBytes());
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpStandIn standIn = HttpStandIn.startHttps(dir, new String[]{"api.dispatch.example"}, 443);
        try {
            FirebaseInstanceId.getInstance().setToken("tok:1");
            Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

            AppUtils.sessionKey = "";
            Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(started);
            assertTrue(standIn.log.isEmpty());

            AppUtils.sessionKey = "K3";
            Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(started);
            assertEquals("POST api.dispatch.example/dev/update_token/ KEY3=K3&Token=tok%3A1", standIn.log.get(0));
        } finally {
            standIn.stop();
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
            AppUtils.sessionKey = "";
        }
    }
}
