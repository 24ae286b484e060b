// Stand-in for the Play services client library's Preconditions.
package util;

public class Preconditions {
    public static void checkState(String message, boolean state) {}
    public static void checkNotNull(Object value, String message) {}
    public static void checkNotNull(Object value) {}
}
