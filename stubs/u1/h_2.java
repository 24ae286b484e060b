// Obfuscated name of the maps library's service-side wrapper of the info window click listener (GoogleMap stand-in).
package u1;

public final class h_2 {
    public final b_2.b_3 a;

    public h_2(b_2.b_3 listener) {
        this.a = listener;
    }
}
