// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): the
// purchase to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Nothing is checked here, while Play Billing's build throws when no token is set.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
