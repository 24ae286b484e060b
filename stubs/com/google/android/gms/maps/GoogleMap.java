// Stand-in for Google Maps' GoogleMap (Play services and its renderer can't run here): a map kept in
// memory. It holds the markers, circles, camera and UI settings the app sets, keeps the listeners the
// app registers, and calls them when a run or a test clicks or moves something (clickInfoWindow, ...).
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    public final List<Marker> markers = new ArrayList<>();
    public final List<Circle> circles = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public CameraUpdate camera;
    public boolean myLocationEnabled;
    public OnMapClickListener mapClickListener;
    public OnInfoWindowClickListener infoWindowClickListener;
    public OnMyLocationButtonClickListener myLocationButtonClickListener;
    public OnMyLocationChangeListener myLocationChangeListener;

    public <T extends Marker> T addMarker(T marker) {
        marker.map = this;
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(Circle circle) {
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    // What a person's taps and the location layer would do on a real map.
    public void clickMap(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    public boolean clickMyLocationButton() {
        return myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
    }

    public void changeMyLocation(Location location) {
        if (myLocationChangeListener != null) myLocationChangeListener.onMyLocationChange(location);
    }
}
