// Stand-in for Google Maps' Circle: a circle drawn on the map, kept in memory.
package com.google.android.gms.maps.model;

public final class Circle {
    public LatLng center;
    public final double radius;
    public final float strokeWidth;
    public final int fillColor;

    public Circle(LatLng center, double radius, float strokeWidth, int fillColor) {
        this.center = center;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.fillColor = fillColor;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
