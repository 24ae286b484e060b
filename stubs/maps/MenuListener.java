// Readable-renamed Google Maps OnMapReadyCallback as the current-order map implements it.
package maps;

public interface MenuListener {
    void onMapReady(MapController map);
}
