package api.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsStoreTest {
    private final SettingsStore codec = new SettingsStore(RuntimeEnvironment.getApplication(), 9);

    // A text frame as ServerConnectionThread builds it: 16-byte header, 39 bytes, then the XML.
    @Test
    public void textFrameHeaderAndBodyRoundTrip() {
        byte[] xml = "<mdv command=\"смена\"/>".getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[16 + 39 + xml.length];
        codec.putInt(frame, 0, frame.length);
        codec.putInt(frame, 4, 56);
        codec.putInt(frame, 8, 0);
        codec.putInt(frame, 12, -2147483592);
        System.arraycopy(xml, 0, frame, 16 + 39, xml.length);

        assertArrayEquals(new byte[]{(byte) frame.length, 0, 0, 0, 56, 0, 0, 0}, java.util.Arrays.copyOf(frame, 8));
        assertEquals(frame.length, codec.getInt(0, frame));
        assertEquals(-2147483592, codec.getInt(12, frame));
        assertArrayEquals(SettingsStore.intBytes(56), java.util.Arrays.copyOfRange(frame, 4, 8));
        byte[] body = java.util.Arrays.copyOfRange(frame, 16, frame.length);
        assertEquals("<mdv command=\"смена\"/>", codec.decode(body, 39, body.length - 39));
    }

    // Queued packets are kept as text in the database and read back byte for byte.
    @Test
    public void storedPacketTextRoundTrip() {
        byte[] packet = {0, 1, (byte) 0xFF, (byte) 0x80, 127};
        assertArrayEquals(packet, codec.decodeBytes(codec.encodeBytes(packet)));
    }

    // Zone outlines: each byte of BinData becomes one char in 0..255, four of them read as one int.
    @Test
    public void binDataCharsReadAsLittleEndianInt() {
        char[] chars = SettingsStore.decodeBinData(codec.encodeBytes(new byte[]{(byte) 0xE8, 3, 0, (byte) 0x80}));
        assertArrayEquals(new char[]{0xE8, 3, 0, 0x80}, chars);
        assertEquals(0x800003E8, codec.calculateCrc(chars, 0));
    }
}
