// Obfuscated name of Google Maps' OnMapReadyCallback as the order map and the robot map implement it.
package u1;

public interface d_2 {
    void d(b_2 map);
}
