/*
 * Dialog button handler that packs the typed text and the ID from its args into a binary packet.
 * It sends the packet as type 32 through MainActivity.sendPacket, then resets typeVisible, cancels
 * pending work and removes dialog 5.
 */
package solrato.iTaxi.driver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

public final class ParameterSendListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText input;
    public final Bundle args;

    public ParameterSendListener(Bundle extras, EditText dlgInput, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.input = dlgInput;
        this.args = extras;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        String inputValue = this.input.getText().toString();
        byte[] asciiBytes = new byte[0];
        try {
            // If the ASCII charset is unsupported, the byte array stays empty and only the ID with
            // a zero length is sent.
            asciiBytes = inputValue.getBytes("ASCII");
        } catch (UnsupportedEncodingException ignored) {
            /* Ignore */
        }
        // In the layout, bytes 0-3 hold the ID, byte 4 stays zero, byte 5 holds the text length,
        // the text follows, and one zero byte ends it; for example, text "ab" gives 2+7 = 9 bytes.
        byte[] packetBuffer = new byte[asciiBytes.length + 7];
        packetBuffer[5] = (byte) asciiBytes.length;
        System.arraycopy(asciiBytes, 0, packetBuffer, 6, asciiBytes.length);
        byte[] idBytes = this.activity.byteEncoder.intBytes(this.args.getInt("ID"));
        System.arraycopy(idBytes, 0, packetBuffer, 0, 4);
        this.activity.sendPacket(32, packetBuffer, packetBuffer.length, true, true, this.activity.helper.deadlineAfter(15), false);
        this.activity.typeVisible = -1;
        this.activity.cancelPending();
        this.activity.typeVisible = -1;
        this.activity.cancelPending();
        this.activity.removeDialog(5);
    }
}
