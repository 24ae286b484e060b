// Stand-in for the Play services client library's call Status.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public class Status {
    public Status(int version, int statusCode, PendingIntent resolution, String message) {}
    public Status(String message, int statusCode) {}
}
