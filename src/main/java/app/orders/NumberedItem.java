/*
 * Pairs a nullable Integer number with a title string.
 */
package app.orders;

public final class NumberedItem {
    public Integer number;
    public String title;
}
