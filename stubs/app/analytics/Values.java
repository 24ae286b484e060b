// Stand-in for the analytics (measurement) library's Objects helper.
package app.analytics;

public class Values {
    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
