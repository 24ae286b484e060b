package solrato.iTaxi.driver;

import android.app.Dialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The main screen for tests: records the commands it sends and the dialogs it is asked for. */
public class RecordingActivity extends MainActivity {
    public final List<String> sent = new ArrayList<>();
    public final List<Integer> dialogs = new ArrayList<>();
    public int dialogId;
    public Bundle dialogArgs;

    @Override
    public void sendXmlPacket(String xml, Boolean callBackInfo, Boolean controlTimeSend, long maxWaitTime, Boolean isLastSend) {
        sent.add(xml);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return onCreateDialog(id);
    }

    // Robolectric's showDialog(id, args) builds with onCreateDialog(id) and hands args to onPrepareDialog.
    @Override
    protected Dialog onCreateDialog(int id) {
        dialogs.add(id);
        return new Dialog(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        dialogId = id;
        dialogArgs = args;
    }
}
