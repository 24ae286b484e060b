// Stand-in for the analytics (measurement) library's proto unknown field.
package app.analytics;

public class UnknownField {
    public int tag;
    public byte[] bytes;
}
