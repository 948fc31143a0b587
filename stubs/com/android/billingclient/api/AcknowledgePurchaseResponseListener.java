// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): a
// listener.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
