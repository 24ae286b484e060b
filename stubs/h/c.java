// Obfuscated name of Google Maps' UiSettings as the robot map and the order map get it: field `a` is
// its service side (a v1.e_2 on the stand-in's UiSettings).
package h;

public final class c {
    public final Object a;

    public c(Object delegate) {
        this.a = delegate;
    }
}
