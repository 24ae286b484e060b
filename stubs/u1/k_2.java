// Obfuscated name of the maps library's service-side wrapper of the map click listener (GoogleMap stand-in).
package u1;

public final class k_2 {
    public final b_2.a_2 a;

    public k_2(b_2.a_2 listener) {
        this.a = listener;
    }
}
