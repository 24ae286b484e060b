// Readable-renamed static helpers of the maps library as the current-order map calls them (checks,
// CameraUpdateFactory, BitmapDescriptorFactory): they make the GoogleMap stand-in's updates and icons.
package common;

import android.graphics.Bitmap;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;

import mapdelegate.CameraFactoryDelegate;
import maps.MapCameraUpdate;

public final class Preconditions {
    public static CameraFactoryDelegate cameraFactory = new CameraFactoryDelegate();

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) throw new NullPointerException(String.valueOf(message));
        return value;
    }

    public static MapCameraUpdate newCameraPosition(CameraPosition position) {
        return new MapCameraUpdate(new CameraUpdate(position, null), 0);
    }

    public static MapCameraUpdate fromBitmap(Bitmap bitmap) {
        return new MapCameraUpdate(new BitmapDescriptor(bitmap), 1);
    }
}
