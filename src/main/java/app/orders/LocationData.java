/*
 * Plain holder for a position fix with heading, status, count, index.
 */
package app.orders;

public final class LocationData {
    public int status = 0;
    public double latitude = 0;
    public double longitude = 0;
    public double heading = 0;
    public int count = 0;
    public int index = 0;
}
