package api.internal;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The packet codec of the dispatch protocol: little-endian ints in the 16-byte frame headers, UTF-8
 * text bodies, and Base64 for binary data kept as text (queued packets, zone outlines).
 */
public final class SettingsStore {
    public Context context;
    public int version;

    public SettingsStore(Context context, int version) {
        this.context = context;
        this.version = version;
    }

    public static byte[] intBytes(int value) {
        byte[] bytes = new byte[4];
        putInt(bytes, 0, value);
        return bytes;
    }

    public static void putInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public static int getInt(int offset, byte[] buffer) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (buffer[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    public static short readShort(int offset, byte[] buffer) {
        return (short) ((buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8);
    }

    // Four chars holding one byte each, read the same way as getInt.
    public int calculateCrc(char[] data, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (data[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    public String decode(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // Text that is not Base64 gives no bytes.
    public byte[] decodeBytes(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    // Base64 text to one char a byte, each in 0..255.
    public static char[] decodeBinData(String text) {
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    // The update checker's names for getInt and intBytes: an int read from four bytes at offset,
    // and an int as its four bytes.
    public int e(int offset, byte[] buffer) {
        return getInt(offset, buffer);
    }

    public byte[] i(int value) {
        return intBytes(value);
    }

    // An NMEA field as a number, 0 where it holds none.
    public int getnotchecked(String field) {
        try {
            return Integer.parseInt(field.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
