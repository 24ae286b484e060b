// Stand-in for Google Maps' MapFragment (framework Fragment): holds one in-memory GoogleMap stand-in and
// hands it to the ready callbacks on the main looper, under the two names the app calls (a, getMapAsync).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    public final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** getMapAsync as the order map calls it */
    public void a(final u1.d_2 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.d(new u1.b_2(map)));
    }

    public void getMapAsync(final maps.MenuListener callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new maps.MapController(map)));
    }
}
