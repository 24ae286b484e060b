package solrato.iTaxi.driver;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen with its dialogs built as Android builds them, with onCreateDialog(id, args),
 * once for an id until it is removed (Robolectric's showDialog calls onCreateDialog(id)); it keeps
 * what goes to the server.
 */
public class DialogHost extends MainActivity {
    public final List<String> sent = new ArrayList<>();
    private Bundle args;

    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, args);
    }

    @Override
    public void sendXmlPacket(String xml, Boolean callBackInfo, Boolean controlTimeSend, long maxWaitTime, Boolean isLastSend) {
        sent.add(xml);
    }

    /** Shows the dialog with its arguments, as showDialog(id, args) does on Android. */
    public void show(int id, Bundle args) {
        this.args = args;
        showDialog(id, args);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
