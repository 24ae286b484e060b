// Stand-in for the analytics (measurement) library's proto item message.
package app.analytics;

public class Item extends ProtoMessage2 {
    public static volatile Item[] EMPTY_ITEMS;
    @Override
    public ProtoMessage2 mergeFrom(ProtoReader reader) { return this; }
}
