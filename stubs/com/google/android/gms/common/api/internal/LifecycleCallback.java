// Stand-in for the Play services client library's LifecycleCallback (renamed members).
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public class LifecycleCallback {
    public void c(Bundle savedState) {}
    public void d() {}
    public void f() {}
    public void g() {}
}
