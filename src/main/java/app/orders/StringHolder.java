/*
 * Mutable holder for a single String, null until set.
 */
package app.orders;

public final class StringHolder {
    public String text;
}
