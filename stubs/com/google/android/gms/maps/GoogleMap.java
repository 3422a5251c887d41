package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Google map: not the real SDK. It draws nothing; it keeps its markers for a
 * reader and takes info window clicks through clickInfoWindow.
 */
public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private int nextId;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker("m" + nextId++, options.getPosition(), options.getTitle());
        markers.add(m);
        return m;
    }

    /**
     * The stand-in's own: the markers on the map.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * The stand-in's own: a click on a marker's info window.
     */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }

    /**
     * Does nothing, so the camera never moves here, unlike the real map.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * No marker is ever clicked on a map that draws nothing.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
