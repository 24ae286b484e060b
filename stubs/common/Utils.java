// Stand-in for the Play services client library's Preconditions and proto helpers.
package common;

import app.analytics.ProtoReader;

public class Utils {
    public static void checkNotEmpty(String value) {}
    public static int repeatedFieldArrayLength(ProtoReader reader, int tag) { return 0; }
}
