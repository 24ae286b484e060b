package solrato.iTaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.orders.AppUtils;
import dispatch.DispatchStandIn;

// A screen bound to SolratoService talks to the dispatch stand-in on 127.0.0.1:20403, the address
// the connection thread falls back to when no server list is stored.
@RunWith(RobolectricTestRunner.class)
public class SolratoServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DispatchStandIn server;
    private ServiceController<SolratoService> service;
    private final List<Message> received = new ArrayList<>();
    private final Messenger screen = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    });

    private Messenger bind() throws Exception {
        TaxiTestSupport.orderManager();
        // an activated device: the server refuses a login with no key
        AppUtils.saveKey(RuntimeEnvironment.getApplication(), "K3");
        // an installed app is signed; the connection thread derives a key from its signature
        AppRun.installed(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(SolratoService.class).create();
        Messenger messenger = new Messenger(service.get().onBind(new Intent()));
        Message register = Message.obtain();
        register.what = 65530;
        register.replyTo = screen;
        messenger.send(register);
        return messenger;
    }

    private Message await(Predicate<Message> wanted) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : received)
                if (wanted.test(m))
                    return m;
            Thread.sleep(50);
        }
        throw new AssertionError("not received; got " + received.size() + " messages; stand-in log " + server.log);
    }

    @After
    public void tearDown() {
        if (service != null) {
            // after a refusal the thread sleeps a minute: wake it so it sees it is stopped
            if (service.get().serverThread != null)
                service.get().serverThread.interrupt();
            service.destroy();
        }
        if (server != null)
            server.stop();
    }

    @Test
    public void commandReachesTheServerAndItsAnswerComesBack() throws Exception {
        String answer = "<mdv ver=\"1\" command=\"balance\"><Sum>150</Sum></mdv>";
        Files.write(new File(folder.getRoot(), "get_balance.xml").toPath(), answer.getBytes(StandardCharsets.UTF_8));
        server = DispatchStandIn.start(folder.getRoot(), 20403);
        Messenger messenger = bind();
        // packets that must go within their time are dropped on each new connection: send once authorized
        await(m -> m.arg1 == 4 && m.arg2 == Integer.MIN_VALUE + 0x103);

        Message send = Message.obtain(null, 1, 21, 0);
        Bundle b = new Bundle();
        b.putString("XML", "<mdv ver=\"1\" command=\"get_balance\" ></mdv>");
        b.putBoolean("CallBackInfo", true);
        b.putBoolean("ControlTimeSend", true);
        b.putLong("MaxWaitTime", System.currentTimeMillis() + 15000);
        b.putBoolean("IS_Last_Send_Packets", false);
        send.setData(b);
        messenger.send(send);

        Message reply = await(m -> m.arg1 == 4 && m.arg2 == 56);
        byte[] data = reply.getData().getByteArray("BinData");
        assertEquals(answer, new String(data, 39, data.length - 39, StandardCharsets.UTF_8));
        assertTrue(server.log.toString(), server.log.get(1).startsWith("0x103 serial=0 <mdv ver=\"1\" command=\"authorization\" >"));
        assertTrue(server.log.toString(), server.log.stream().anyMatch(l -> l.matches("0x38 serial=\\d+ <mdv ver=\"1\" command=\"get_balance\" ></mdv>")));

        // Exit stops the service: the server sees the link end, and no new one.
        Thread link = service.get().serverThread;
        service.destroy();
        service = null;
        link.join(5000);
        Thread.sleep(200);
        assertTrue(server.log.toString(), server.log.get(server.log.size() - 1).startsWith("disconnected"));
    }

    @Test
    public void refusedAuthorizationReportsNoConnection() throws Exception {
        server = DispatchStandIn.start(folder.getRoot(), 20403);
        server.authStatus = 1;
        bind();

        Message refusal = await(m -> m.arg1 == 4 && m.arg2 == Integer.MIN_VALUE + 0x103);
        assertEquals(1, refusal.getData().getByteArray("BinData")[0]);
        int after = received.indexOf(refusal);
        await(m -> m.arg1 == 3 && m.arg2 == 0 && received.indexOf(m) > after);
    }
}
