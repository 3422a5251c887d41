package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' ready callback: not the real SDK.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
