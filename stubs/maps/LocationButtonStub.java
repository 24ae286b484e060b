// Readable-renamed service-side wrapper of the my-location button listener (GoogleMap stand-in).
package maps;

public final class LocationButtonStub {
    public final MapController.LocationButtonListener listener;

    public LocationButtonStub(MapController.LocationButtonListener listener) {
        this.listener = listener;
    }
}
