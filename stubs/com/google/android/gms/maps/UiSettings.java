// Stand-in for Google Maps' UiSettings: the map's control switches, kept in memory.
package com.google.android.gms.maps;

public class UiSettings {
    public boolean zoomControlsEnabled;
    public boolean mapToolbarEnabled;
    public boolean myLocationButtonEnabled;
}
