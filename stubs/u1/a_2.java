// Obfuscated name of the maps library's wrapped-object holder as the app's map code calls it: carries a
// CameraUpdate (kind 0) or a BitmapDescriptor (kind 1) of the GoogleMap stand-in; a() hands it back.
package u1;

public class a_2 {
    public final Object wrapped;
    public final int kind;

    public a_2(Object wrapped, int kind) {
        this.wrapped = wrapped;
        this.kind = kind;
    }

    public Object a() {
        return wrapped;
    }
}
