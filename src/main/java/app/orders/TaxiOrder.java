/*
 * Order record with id, address, name, coordinates, cost, status and time; quantity defaults to 1.
 */
package app.orders;

public final class TaxiOrder {
    public int orderId;
    public String address;
    public String orderName;
    public double latitude;
    public double longitude;
    public int quantity = 1;
    public int cost;
    public int status = 0;
    public int hours;
    public int minutes;
}
