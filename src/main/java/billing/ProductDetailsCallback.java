package billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

class ProductDetailsCallback implements N0.d_2 {
    final PurchaseFlowTask flowTask;

    ProductDetailsCallback(PurchaseFlowTask flowTask) {
        this.flowTask = flowTask;
    }

    @Override
    public void a(BillingResult billingResult, List productDetailsList) {
        Log.i("MTWBillingManager", "Product Details Response " + billingResult.b());
        if (billingResult.b() == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
            for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) {
                Log.i("MTWBillingManager", "Got a Product: " + productDetails);
            }
            flowTask.manager.launchBillingFlow(productDetailsList, flowTask.purchaseType);
        }
    }
}
