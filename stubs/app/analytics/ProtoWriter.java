// Stand-in for the analytics (measurement) library's proto output writer.
package app.analytics;

import java.nio.ByteBuffer;

public class ProtoWriter {
    public final ByteBuffer buffer;
    public ProtoWriter(byte[] array, int length) {
        this.buffer = ByteBuffer.wrap(array, 0, length);
    }
    public static int computeTagSize(int field) { return 0; }
    public static int computeRawVarint32Size(int value) { return 0; }
    public static int computeInt32Size(int field, int value) { return 0; }
    public static int computeInt64Size(int field, long value) { return 0; }
    public static int computeStringSize(String value, int field) { return 0; }
    public static int computeMessageSize(int field, ProtoMessage2 message) { return 0; }
    public void writeRawVarint32(int value) throws ProtoException {}
    public void writeInt32(int field, int value) throws ProtoException {}
    public void writeInt64(int field, long value) throws ProtoException {}
    public void writeBool(int field, boolean value) throws ProtoException {}
    public void writeFloat(int field, float value) throws ProtoException {}
    public void writeDouble(double value, int field) throws ProtoException {}
    public void writeString(String value, int field) throws ProtoException {}
    public void writeMessage(int field, ProtoMessage2 message) throws ProtoException {}
}
