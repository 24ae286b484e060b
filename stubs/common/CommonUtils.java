// Stand-in for the Play services client library's Preconditions and proto printer.
package common;

import java.lang.reflect.InvocationTargetException;

public class CommonUtils {
    public static void checkNotNull(Object value) {}
    public static void checkNotEmpty(String value) {}
    public static void printProto(String name, Object message, StringBuffer indent, StringBuffer out) throws IllegalAccessException, InvocationTargetException {}
}
