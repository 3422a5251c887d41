package com.google.android.gms.maps;

/**
 * Stand-in for a Google Maps camera move: not the real SDK. The stand-in map draws nothing, so a
 * move carries nothing.
 */
public class CameraUpdate {
}
