package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The remove-ads purchase and the rewarded video that removes ads for today. It reads what the
 * splash stored: RadioUtils.imageUrl holds the remove-ads SKU, RadioUtils.sortOrder the store key
 * and RadioUtils.countryCode the video ad unit id. RadioUtils.mainActivity must be set.
 */
public class AdManager {

    Activity activity;
    InAppBilling billing;

    /**
     * Every purchase or consume result sets adsHidden to whether the SKU is owned, then refreshes
     * the main screen's ad layout.
     */
    InAppBilling.Listener purchaseListener = new InAppBilling.Listener() {
        @Override
        public void onResult(String sku, boolean owned) {
            RadioUtils.adsHidden = owned;
            RadioUtils.mainActivity.hideAdLayout();
        }
    };

    public AdManager(Activity activity) {
        this.activity = activity;
        billing = new InAppBilling(activity, RadioUtils.sortOrder);
    }

    /**
     * Sets adsHidden from the store and loads the rewarded video.
     */
    public void load() {
        // Read once here. Later changes arrive only through purchaseListener.
        RadioUtils.adsHidden = billing.isOwned(RadioUtils.imageUrl);

        RadioUtils.rewardedAd = new RewardedVideoAd();
        RadioUtils.rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded() {
                // Stored in the form checkNoAdDay compares with today's date.
                SharedPreferences.Editor editor = RadioUtils.mainActivity.getSharedPreferences("SETTINGS", 0).edit();
                editor.putString("noadday", new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime()));
                // commit writes synchronously, so checkNoAdDay already sees the new date.
                editor.commit();
                RadioUtils.checkNoAdDay();
            }
        });
        // The listener is attached before loading starts.
        RadioUtils.rewardedAd.loadAd(RadioUtils.countryCode, new AdRequest.Builder().build());
    }

    public void purchaseRemoveAds() {
        billing.purchase(activity, RadioUtils.imageUrl, purchaseListener);
    }

    public void consumeRemoveAds() {
        billing.consume(RadioUtils.imageUrl, purchaseListener);
    }

    /**
     * Purchase results reach billing only through this call from the hosting activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        billing.handleActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        // Releases billing. This manager is not usable for purchases afterwards.
        billing.release();
    }
}
