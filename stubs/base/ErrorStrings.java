// Stand-in for the Play services client library's error message strings.
package base;

import android.content.Context;

public class ErrorStrings {
    public static String getErrorMessage(Context context, int errorCode) { return null; }
}
