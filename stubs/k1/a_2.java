// Obfuscated name of the maps library's static helpers as the app's map code calls them (checks,
// CameraUpdateFactory and BitmapDescriptorFactory): they make the stand-in's camera updates and icons.
package k1;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;

public final class a_2 {
    public static q1.c X = new q1.c();
    public static v1.a_2 W = new v1.a_2();

    /** BitmapDescriptorFactory.fromBitmap */
    public static u1.a_2 J(Bitmap bitmap) {
        return new u1.a_2(new BitmapDescriptor(bitmap), 1);
    }

    /** CameraUpdateFactory.newCameraPosition */
    public static u1.a_2 P(CameraPosition position) {
        return new u1.a_2(new CameraUpdate(position, null), 0);
    }

    /** checkMainThread */
    public static void r(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException(message);
    }

    /** checkNotNull */
    public static <T> T v(T value, Object message) {
        if (value == null) throw new NullPointerException(String.valueOf(message));
        return value;
    }
}
