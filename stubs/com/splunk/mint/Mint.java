package com.splunk.mint;

import android.content.Context;

/**
 * Stand-in for Splunk MINT crash reporting: not the real SDK. Reports nothing.
 */
public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
