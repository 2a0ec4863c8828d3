// Stand-in for the AdMob ad service's rewarded video ad (an ad service: not to be had here). No video
// ever loads from anywhere: only a test's own call to loaded() and rewarded() plays the ad service's
// part.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the ad service for a video; there is none here, so nothing loads.
     */
    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded video, which is then used up. The reward comes through rewarded().
     */
    public void b() {
        loaded = false;
    }

    /**
     * A test's own call: the ad service delivers a video.
     */
    public void loaded() {
        loaded = true;
    }

    /**
     * A test's own call: the viewer watched the shown video to its end.
     */
    public void rewarded() {
        if (listener != null) {
            listener.onRewarded();
        }
    }
}
