// Readable-renamed maps wrapped-object holder: carries a CameraUpdate (kind 0) or a BitmapDescriptor
// (kind 1) of the GoogleMap stand-in; getWrapped() hands it back.
package maps;

public final class MapCameraUpdate {
    public final Object wrapped;
    public final int kind;

    public MapCameraUpdate(Object wrapped, int kind) {
        this.wrapped = wrapped;
        this.kind = kind;
    }

    public Object getWrapped() {
        return wrapped;
    }
}
