/*
 * Supplies a value of type V, with no arguments, on each get call.
 */
package app.analytics;

public interface Supplier<V> {
	V get();
}
