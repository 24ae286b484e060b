/*
 * Mutable pair of x and y coordinates, both starting at zero.
 */
package app.orders;

public final class Point2D {
    public double x = 0;
    public double y = 0;
}
