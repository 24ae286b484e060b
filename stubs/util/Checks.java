// Stand-in for the Play services client library's Preconditions (another renaming).
package util;

public class Checks {
    public static void checkState(String message, boolean state) {}
}
