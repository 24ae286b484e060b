// Stand-in for Google Maps' MapView with the internals the robot map reaches: field b (the view's
// lifecycle helper, MapView.b_2) creates the delegate MapView.a_2 on the first lifecycle call; a_2.b
// hands an in-memory GoogleMap stand-in to ready callbacks on the main looper; b.i queues callbacks
// given before that.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    public final b_2 b = new b_2(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The map view's service side: getMapAsync is i. */
    public static final class Delegate {
        public final GoogleMap map = new GoogleMap();

        public void i(final com.google.android.gms.maps.b_2 callback) throws RemoteException {
            new Handler(Looper.getMainLooper()).post(() -> callback.a(map));
        }
    }

    /** The map view's lifecycle delegate. */
    public static final class a_2 implements l1.c {
        public final Delegate b = new Delegate();
    }

    public static final class b_2 extends l1.a_2 {
        public final MapView view;
        public final List<u1.d_2> i = new ArrayList<>();

        public b_2(MapView view) {
            this.view = view;
        }

        @Override
        public void e() {
            a_2 delegate = new a_2();
            a = delegate;
            try {
                for (u1.d_2 callback : i) delegate.b.i(new com.google.android.gms.maps.b_2(callback));
            } catch (RemoteException e) {
                throw new com.google.android.gms.maps.model.RuntimeRemoteException(e);
            }
            i.clear();
        }
    }
}
