// Stand-in for the analytics (measurement) library's proto unknown field array.
package app.analytics;

public class LazyField {
    public boolean isEmpty() { return true; }
}
