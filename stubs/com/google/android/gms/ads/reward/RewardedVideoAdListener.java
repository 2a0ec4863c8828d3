// Stand-in for the AdMob ad service's rewarded video listener (an ad service: not to be had here).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    /**
     * The viewer watched the video to its end.
     */
    void onRewarded();
}
