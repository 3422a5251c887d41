package com.google.android.gms.location;

/**
 * Stand-in for Google Play services' location listener: not the real SDK. An Android
 * LocationListener, so the stand-in hands it to the LocationManager as it is.
 */
public interface LocationListener extends android.location.LocationListener {
}
