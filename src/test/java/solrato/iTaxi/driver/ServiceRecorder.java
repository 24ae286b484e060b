package solrato.iTaxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

// Test helper: what a screen gets when it binds SolratoService; records every message it is sent
// (what, arg1, arg2, data) and the last replyTo.
final class ServiceRecorder extends Handler {
    final List<Message> messages = new ArrayList<>();
    Messenger replyTo;

    ServiceRecorder() {
        super(Looper.getMainLooper());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SolratoService.class),
                new Messenger(this).getBinder());
    }

    /** A server text packet as the service hands it on: what 1, arg1 4, arg2 56, the text after a 39-byte head. */
    static Message serverText(String xml) {
        byte[] text = xml.getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[39 + text.length];
        System.arraycopy(text, 0, packet, 39, text.length);
        Message msg = Message.obtain(null, 1, 4, 56);
        Bundle data = new Bundle();
        data.putByteArray("BinData", packet);
        msg.setData(data);
        return msg;
    }

    /** The server's text packet handed to the main screen's own message handler, then its steps run. */
    static void toScreen(MainActivity screen, String xml) {
        screen.handler.handleMessage(serverText(xml));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void handleMessage(Message msg) {
        Message copy = Message.obtain(msg);
        messages.add(copy);
        if (msg.replyTo != null) replyTo = msg.replyTo;
    }
}
