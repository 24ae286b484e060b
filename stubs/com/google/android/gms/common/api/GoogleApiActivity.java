// Stand-in for the Play services client library's GoogleApiActivity.
package com.google.android.gms.common.api;

public class GoogleApiActivity {
    public static int c_3;
}
