package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Google Play's billing service, which is not served here. It answers unpaid: a
 * purchase flow never goes through (the service is unavailable) and no product is owned. It keeps
 * the products whose purchase was asked for, as the store would show them.
 */
public class BillingClient {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private static final List<String> requestedPurchases = new ArrayList<>();
    private static final Set<String> ownedProducts = new HashSet<>();

    public BillingClient(Context context) {
    }

    /**
     * Asks the store to buy the product; this stand-in can't take payment.
     */
    public int launchBillingFlow(Activity activity, String productId) {
        requestedPurchases.add(productId);
        return BILLING_UNAVAILABLE;
    }

    public boolean isOwned(String productId) {
        return ownedProducts.contains(productId);
    }
}
