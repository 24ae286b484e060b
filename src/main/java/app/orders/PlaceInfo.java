/*
 * Plain mutable holder of a label, an integer kind, a latitude/longitude pair and a note, with no
 * behavior.
 */
package app.orders;

public final class PlaceInfo
{
    public String label;
    public int kind;
    public double latitude;
    public double longitude;
    public String note;
}
