// Obfuscated name of Google Maps' Circle as the robot map holds it: wraps the stand-in's Circle.
package w1;

import com.google.android.gms.maps.model.Circle;

public final class a_2 {
    public final Circle a;

    public a_2(Circle circle) {
        this.a = circle;
    }
}
