// Stand-in for Google Maps' Marker (Play services can't run here): a marker kept in memory.
package com.google.android.gms.maps.model;

public final class Marker {
    public boolean removed;

    public void remove() {
        removed = true;
    }
}
