// Stand-in for the AdMob ad service's banner view (an ad service: not to be had here). It takes its
// size, unit id and request, and no ad ever loads into it.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Asks the ad service for a banner; there is none here, so the view stays empty.
     */
    public void loadAd(AdRequest request) {
    }
}
