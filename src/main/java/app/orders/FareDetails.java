/*
 * Fare record with price range, currency, note, comment and a discount starting at 0.
 */
package app.orders;

public final class FareDetails {
    public int minPrice;
    public int maxPrice;
    public String currency;
    public String note;
    public String comment;
    public int discount = 0;
}
