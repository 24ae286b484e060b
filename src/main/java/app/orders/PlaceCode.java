/*
 * Pairs a code name string with an integer code.
 */
package app.orders;

public final class PlaceCode {
    public String codeName;
    public int code;
}
