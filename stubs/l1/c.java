// Obfuscated name of the Play services lifecycle delegate interface (MapView.a_2 is one).
package l1;

public interface c {
}
