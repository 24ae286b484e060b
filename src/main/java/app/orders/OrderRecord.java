/*
 * Plain mutable record of an address, a status, a distance and two times.
 */
package app.orders;

public final class OrderRecord {
    public String address;

    public int status;

    public int distance;
    public long updatedTime;

    public long createdTime;

}
