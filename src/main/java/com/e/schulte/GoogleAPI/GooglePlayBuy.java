package com.e.schulte.GoogleAPI;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;

/**
 * Buys the support products through the store's billing service and tells whether one is owned.
 */
public class GooglePlayBuy {

    private static final String TAG = "GooglePlayBuy";

    /**
     * One product per support amount, in the order of FragmentCoffee's titles.
     */
    public static final String[] PRODUCT_LIST = new String[]{
            "coffee_1",
            "coffee_2",
            "coffee_3",
            "coffee_4",
            "coffee_5",
            "coffee_6",
            "coffee_7"
    };

    private final BillingClient billingClient;

    public GooglePlayBuy(Context context) {
        billingClient = new BillingClient(context);
    }

    public void launchBilling(Activity activity, String productId) {
        int result = billingClient.launchBillingFlow(activity, productId);
        if (result != BillingClient.OK) {
            Log.w(TAG, "purchase of " + productId + " not started, billing result " + result);
        }
    }

    /**
     * True when any product of the list is owned.
     */
    public boolean getLoadProduct(Context context) {
        for (String productId : PRODUCT_LIST) {
            if (billingClient.isOwned(productId)) {
                return true;
            }
        }
        return false;
    }
}
