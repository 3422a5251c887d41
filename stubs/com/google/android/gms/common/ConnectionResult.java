package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result: not the real SDK. The stand-in client
 * never fails to connect, so none is made.
 */
public class ConnectionResult {
}
