// Stand-in for the app store's in-app billing service (a store: not to be had here). It answers
// unpaid: no product is owned and a purchase ends unpaid, unless a test's own call to markBought
// says the store took the payment.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class InAppBilling {
    private static final Set<String> bought = new HashSet<>();

    public interface Listener {
        void onResult(String sku, boolean owned);
    }

    /**
     * The store would check its answers against publicKey; this one has no answers to check.
     */
    public InAppBilling(Context context, String publicKey) {
    }

    public boolean isOwned(String sku) {
        return bought.contains(sku);
    }

    /**
     * The store's purchase screen; here the answer comes at once: owned only if the store was paid.
     */
    public void purchase(Activity activity, String sku, Listener listener) {
        listener.onResult(sku, isOwned(sku));
    }

    /**
     * No store screen is ever opened here, so no activity result is the store's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consume(String sku, Listener listener) {
        bought.remove(sku);
        listener.onResult(sku, false);
    }

    /**
     * Nothing is held open here.
     */
    public void release() {
    }

    /**
     * A test's own call: the store took the payment for sku.
     */
    public static void markBought(String sku) {
        bought.add(sku);
    }
}
