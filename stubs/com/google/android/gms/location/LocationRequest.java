package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location request: not the real SDK. Updates come as often
 * as the providers send them.
 */
public class LocationRequest {

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
