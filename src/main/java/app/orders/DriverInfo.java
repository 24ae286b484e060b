/*
 * Driver record with id, rating, trip count, name, photo URL and car model.
 */
package app.orders;

public final class DriverInfo {
    public int driverId, rating;
    public int trips = 0;
    public String driverName, photoUrl = "", carModel;
}
