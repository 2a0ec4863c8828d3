// Stand-in for the AdMob ad service's start-up call (an ad service: not to be had here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Starts the ad service for the app id; there is none here, so nothing happens.
     */
    public static void initialize(Context context, String appId) {
    }
}
