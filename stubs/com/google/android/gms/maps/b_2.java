// Obfuscated name of the maps library's wrapper that carries an OnMapReadyCallback (u1.d_2) to the map
// view's service side; a() calls it with the GoogleMap stand-in.
package com.google.android.gms.maps;

public final class b_2 {
    public final u1.d_2 callback;

    public b_2(u1.d_2 callback) {
        this.callback = callback;
    }

    public void a(GoogleMap map) {
        callback.d(new u1.b_2(map));
    }
}
