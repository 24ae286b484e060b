package solrato.iTaxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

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

    @Override
    public void handleMessage(Message msg) {
        Message copy = Message.obtain(msg);
        messages.add(copy);
        if (msg.replyTo != null) replyTo = msg.replyTo;
    }
}
