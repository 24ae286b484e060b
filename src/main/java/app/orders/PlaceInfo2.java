/*
 * Plain record of a named place: coordinates and an integer id.
 */
package app.orders;

public final class PlaceInfo2 {
    public String name;
    public double latitude;
    public double longitude;
    public int id;
}
