// Obfuscated name of the maps library's service-side wrapper of the my-location button listener (GoogleMap stand-in).
package u1;

public final class j_2 {
    public final b_2.c a;

    public j_2(b_2.c listener) {
        this.a = listener;
    }
}
