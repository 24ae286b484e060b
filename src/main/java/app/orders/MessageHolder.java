/*
 * Mutable wrapper around a single message string, empty by default.
 */
package app.orders;

public final class MessageHolder {
    public String message = "";
}
