// Stand-in for Google Maps' Marker (Play services can't run here): a marker kept in memory. Its field
// `a` is the marker's service side as the app's obfuscated map code reaches it (calls that may throw
// RemoteException); both act on the same marker.
package com.google.android.gms.maps.model;

import android.os.RemoteException;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private static int count;

    public boolean removed;
    public GoogleMap map;
    public final String id = "m" + count++;
    public LatLng position;
    public BitmapDescriptor icon;
    public boolean visible = true;
    public final Delegate a = new Delegate();

    public Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        removed = true;
        if (map != null) map.markers.remove(this);
    }

    public final class Delegate {
        public void setVisible(boolean visible) throws RemoteException {
            Marker.this.visible = visible;
        }

        // setPosition
        public void F(LatLng position) throws RemoteException {
            Marker.this.position = position;
        }

        public void remove() throws RemoteException {
            Marker.this.remove();
        }

        public void setIcon(u1.a_2 icon) throws RemoteException {
            Marker.this.icon = (BitmapDescriptor) icon.a();
        }
    }
}
