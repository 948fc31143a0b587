// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): what
// the store holds for this user. Empty, so the user has paid for nothing; only a test's own call
// adds a product or a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StandInStore {
    public static final List<ProductDetails> products = new ArrayList<>();
    public static final List<Purchase> purchases = new ArrayList<>();
    /** Product ids of the purchase flows launched. */
    public static final List<String> launched = new ArrayList<>();
    static BillingClient client;

    /** The user pays in the purchase sheet: the purchase is owned and delivered to the last client. */
    public static void completePurchase(Purchase purchase) {
        purchases.add(purchase);
        client.deliver(Collections.singletonList(purchase));
    }

    public static void clear() {
        products.clear();
        purchases.clear();
        launched.clear();
        client = null;
    }
}
