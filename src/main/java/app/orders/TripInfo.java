/*
 * Plain mutable record of one trip: order number, integer status and class codes, seat and
 * passenger counts, four long time fields, start and end coordinates, distance, fare, tip and
 * integer flags.
 */
package app.orders;

public final class TripInfo {
    public String orderNumber;
    public int status;
    public int carClass;
    public int seats;
    public int passengers;
    public long createdTime;
    public long startTime;
    public long updateTime;
    public long endTime;
    public double fromLatitude;
    public double fromLongitude;
    public double toLatitude;
    public double toLongitude;
    public double distance;
    public double fare;
    public double tip;
    public int paymentKind;
    public int bonus;
    public int zone;
    public int flags;
    public int priority;
    public int rating;
    public int onOrder;
}
