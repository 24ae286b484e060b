// Readable-renamed service-side wrapper of the info window click listener (GoogleMap stand-in).
package maps;

public final class MarkerCallbackStub {
    public final MapController.MarkerCallback callback;

    public MarkerCallbackStub(MapController.MarkerCallback callback) {
        this.callback = callback;
    }
}
