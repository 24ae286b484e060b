/*
 * Holds two strings, first and second, both starting empty.
 */
package app.orders;

public final class TextPair {
    public String first = "";
    public String second = "";
}
