// Stand-in for the AdMob ad service's banner sizes (an ad service: not to be had here).
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * The banner size the app asks for.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
