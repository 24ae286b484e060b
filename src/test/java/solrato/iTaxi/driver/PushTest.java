package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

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
    public void pushWithoutCommandShowsNothing() {
        assertNull(push(null));
    }

    // The token goes to the registration service over TLS: the stand-in listens on 443 with a key made
    // for the run, which the client is told to trust.
    @Test
    public void tokenRefreshPostsTheToken() throws Exception {
        File dir = Files.createTempDirectory("push").toFile();
        new File(dir, "dev").mkdirs();
        Files.write(new File(dir, "dev/update_token").toPath(), "{\"result\":\"ok\"}".getBytes());
        SSLContext tls = tlsFor(dir, "api.dispatch.example");
        SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpStandIn standIn = HttpStandIn.startTls(dir, tls, 443);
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

    static SSLContext tlsFor(File dir, String host) throws Exception {
        File store = new File(dir, "tls.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "EC", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "standin", "-keypass", "standin").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }
}
