// Stand-in for the analytics (measurement) library's extendable proto message base.
package app.analytics;

public abstract class ProtoMessage<T> extends ProtoMessage2 {
    public LazyField unknownFields;
    public boolean parseUnknownField(ProtoReader reader, int tag) throws ProtoException { return false; }
    public void writeTo(ProtoWriter out) throws ProtoException {}
}
