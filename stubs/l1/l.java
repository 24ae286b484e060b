// Obfuscated name of the lifecycle helper's onStart step; the stand-in's delegate has no state for it.
package l1;

public final class l implements a_2.Step {
    public final a_2 helper;

    public l(a_2 helper) {
        this.helper = helper;
    }

    @Override
    public void a(c delegate) {
    }
}
