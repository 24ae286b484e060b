// Stand-in for the Play services client library's OAuth Scope.
package com.google.android.gms.common.api;

public class Scope {
}
