// Stand-in for the analytics (measurement) library's proto operand message.
package app.analytics;

public class Operand extends ProtoMessage2 {
    @Override
    public ProtoMessage2 mergeFrom(ProtoReader reader) { return this; }
}
