/*
 * Receives the product-detail result requested by PurchaseFlowTask. On OK with a non-null list, it
 * logs each product and hands the whole list, with the task's purchase type, to
 * BillingManager.launchBillingFlow.
 */
package billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

class ProductDetailsCallback implements ProductDetailsResponseListener {
    final PurchaseFlowTask flowTask;

    ProductDetailsCallback(PurchaseFlowTask flowTask) {
        this.flowTask = flowTask;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
        Log.i("MTWBillingManager", "Product Details Response " + billingResult.getResponseCode());
        // Any other response code or a null list ends the purchase attempt here, leaving only the
        // log line above.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
            for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) {
                Log.i("MTWBillingManager", "Got a Product: " + productDetails);
            }
            flowTask.manager.launchBillingFlow(productDetailsList, flowTask.purchaseType);
        }
    }
}
