package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' initializer: not the real SDK. Nothing to initialize.
 */
public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
