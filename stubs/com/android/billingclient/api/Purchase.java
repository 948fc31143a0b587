// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): a
// purchase, read from its JSON as Play gives it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
        acknowledged = json.optBoolean("acknowledged");
    }

    public List<String> getProducts() {
        return Collections.singletonList(json.optString("productId"));
    }

    /** Play's JSON gives 0 for purchased and 4 for pending. */
    public int getPurchaseState() {
        // Any other value also counts as PURCHASED here, while Play Billing gives
        // UNSPECIFIED_STATE.
        return json.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
