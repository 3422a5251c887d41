package com.google.android.gms.maps.model;

/**
 * Stand-in for a Google Maps marker: not the real SDK.
 */
public class Marker {

    private final String id;
    private final LatLng position;
    private final String title;

    /**
     * Position and title are fixed once built, unlike Google Maps' Marker, which has setPosition
     * and setTitle.
     */
    public Marker(String id, LatLng position, String title) {
        this.id = id;
        this.position = position;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
