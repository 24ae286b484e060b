/*
 * Plain holder for trip figures: zones, fare range, fare, surcharge, distance, rating, timestamp.
 */
package app.orders;

public final class TripStats {
    public int rating;
    public int fromZone;
    public long timestamp;
    public double minFare;
    public double distance;
    public double maxFare;
    public double fare;
    public double surcharge;
    public int toZone;
}
