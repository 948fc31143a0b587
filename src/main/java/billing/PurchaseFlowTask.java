/*
 * Runnable given to BillingManager.runWhenConnected; when run, it queries the manager's shared
 * product parameters and passes the result to a ProductDetailsCallback.
 */
package billing;

class PurchaseFlowTask implements Runnable {
    final BillingManager manager;
    final PurchaseType purchaseType;

    PurchaseFlowTask(BillingManager manager, PurchaseType purchaseType) {
        this.manager = manager;
        this.purchaseType = purchaseType;
    }

    @Override
    public void run() {
        // Reads billingClient directly, so it must run only after a connection is set up.
        manager.billingClient.queryProductDetailsAsync(manager.productDetailsParams, new ProductDetailsCallback(this));
    }
}
