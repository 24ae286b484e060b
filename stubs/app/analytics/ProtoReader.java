// Stand-in for the analytics (measurement) library's proto input reader.
package app.analytics;

public class ProtoReader {
    public int bufferPos;
    public int lastTag;
    public int readTag() throws ProtoException { return 0; }
    public String readString() throws ProtoException { return null; }
    public boolean readBool() throws ProtoException { return false; }
    public int readInt32() throws ProtoException { return 0; }
    public long readInt64() throws ProtoException { return 0L; }
    public int readRawLittleEndian32() throws ProtoException { return 0; }
    public long readRawLittleEndian64() throws ProtoException { return 0L; }
    public void readMessage(ProtoMessage2 message) throws ProtoException {}
    public void rewindToPositionAndTag(int position, int tag) {}
}
