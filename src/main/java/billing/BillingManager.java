/*
 * Sells two one-time in-app products, ad removal and practice access, through the Play Billing
 * client and unlocks them in shared preferences. connectAndQuery connects and then either shows a
 * price through fetchPrice or, with no price view, calls queryPurchases2, which records the
 * requested PurchaseType and checks what the user already owns. If nothing is unlocked by that
 * check, startPurchase runs a PurchaseFlowTask that fetches product details and reaches
 * launchBillingFlow through ProductDetailsCallback. The library reports the outcome to
 * onPurchasesUpdated, where handlePurchases acknowledges and unlocks. The purchaseType field is
 * the shared state tying a request to its result, and every success or already-owned dialog ends
 * by recreating the activity.
 */
package billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.obremex.mathstricks.MainActivity;
import com.obremex.mathstricks.R;
import common.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles all the interactions with Play Store (via Billing library) and maintains connection to it through BillingClient
 */

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Product ids queried from Play; the switch in handlePurchases can use these fields as case
     * labels because they are final Strings with constant initializers.
     */
    final String adFreeId = "adfree";
    final String practiceAccessId = "practice_access";

    final String testPurchaseId = "android.test.purchased";
    final String testCancelId = "android.test.cancelled";

    /**
     * Package-private because PurchaseFlowTask reads it directly; null after a failed
     * initBillingClient or after destroy on a ready client.
     */
    BillingClient billingClient;
    /**
     * Built once in the constructor from productList and reused by fetchPrice and
     * PurchaseFlowTask, so both query exactly the ad-free and practice-access products.
     */
    QueryProductDetailsParams productDetailsParams;
    private final AppCompatActivity activity;
    private final List productIds = Arrays.asList(adFreeId, practiceAccessId);
    /**
     * The product the current request targets; set by queryPurchases2, cleared by
     * initBillingClient and connectAndQuery, and read by processAlreadyOwned and handlePurchases
     * to decide what to unlock.
     */
    private PurchaseType purchaseType;
    private List productList;
    private final boolean testPurchaseEnabled = false;

    private final boolean testCancelEnabled = false;

    /**
     * Order matters: buildProductList must fill productList before productDetailsParams is built
     * from it. No connection is opened here; that happens in connectAndQuery or runWhenConnected.
     */
    public BillingManager(final AppCompatActivity activity) {

        this.activity = activity;
        purchaseType = null;
        buildProductList();
        initBillingClient();
        productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
    }

    /**
     * Sends the purchase token back to Play. A response code of 0 is only logged; any other code
     * is formatted into the purchase_errors string and shown through showDialog, whose OK button
     * returns to MainActivity.
     */
    private void acknowledgePurchase(Purchase purchase) {

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Log.i("MTWBillingManager", activity.getResources().getString(R.string.purchase_ack));
                } else {
                    showDialog(R.string.purchase_errors, billingResult.getResponseCode());
                }
            }
        };
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Scans in list order and stops at the first detail whose id matches the requested type,
     * returning null when no entry matches.
     */
    private ProductDetails findProduct(final List productList, PurchaseType purchaseType) {
        ProductDetails product = null;

        for (ProductDetails prod : (List<ProductDetails>) productList) {
            switch (purchaseType) {
                case AD_FREE:
                    if (prod.getProductId().equals(adFreeId)) {
                        product = prod;
                    }
                    break;
                case PRACTICE_ACCESS:
                    if (prod.getProductId().equals(practiceAccessId)) {
                        product = prod;
                    }
                    break;
                case TEST_PURCHASE:
                    if (prod.getProductId().equals(testPurchaseId)) {
                        product = prod;
                    }
                    break;
            }

            if (product != null) {
                break;
            }
        }
        return product;
    }

    /**
     * Builds the client with this object as the purchase listener and pending purchases enabled.
     * On any exception the client is set to null and an analytics event is logged, which is why
     * fetchPrice and connectAndQuery check for null after calling this.
     */
    private void initBillingClient() {
        try {
            purchaseType = null;
            billingClient = BillingClient.newBuilder(activity).setListener(this)
                    .enablePendingPurchases()
                    .build();
        } catch (Exception ex) {
            ex.printStackTrace();
            billingClient = null;

            String eventName = "mtw_billing_init_failure";
            String type = "billing_client";
            AppUtils.logEvent(activity, eventName, type, null, null);
        }
    }


    /**
     * Both offered products are one-time in-app items (INAPP), matching the INAPP purchase query
     * in queryPurchases2.
     */
    private void buildProductList() {

        QueryProductDetailsParams.Product adFreeProduct =
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(adFreeId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        QueryProductDetailsParams.Product practiceAccessProduct = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(practiceAccessId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // The test product is built but not offered
        QueryProductDetailsParams.Product.newBuilder()
                .setProductId(testPurchaseId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();


        productList = new ArrayList<>();
        productList.add(adFreeProduct);
        productList.add(practiceAccessProduct);

    }

    /**
     * Acknowledges purchased items and unlocks the feature that was requested.
     */
    private void handlePurchases(final List purchases, PurchaseHelper purchaseHelper) {

        // Works from the helper's copy of the purchases. Only purchases in the PURCHASED state are
        // handled, so pending ones are skipped and handled again only when the library reports
        // them as purchased.
        if (purchaseHelper != null && purchaseHelper.getPurchases() != null) {
            for (Purchase purchase : (List<Purchase>) purchaseHelper.getPurchases()) {
                if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    // Acknowledgement happens before the type check, so every completed purchase
                    // gets acknowledged even if it does not match the current request.
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }

                    // Only the first product id of each purchase is examined. The feature is
                    // unlocked and the success dialog shown only when that id matches
                    // purchaseType; for example, an adfree purchase arriving while purchaseType is
                    // PRACTICE_ACCESS is acknowledged but unlocks nothing.
                    switch (purchase.getProducts().get(0)) {
                        case adFreeId:
                            if (this.purchaseType != null && this.purchaseType.equals(PurchaseType.AD_FREE)) {
                                purchaseHelper.upgradeToAdFree(activity);
                                showPurchaseSuccessDialog(PurchaseType.AD_FREE);
                            }
                            break;
                        case practiceAccessId:
                            if (this.purchaseType != null && this.purchaseType.equals(PurchaseType.PRACTICE_ACCESS)) {
                                purchaseHelper.grantPracticeAccess(activity);
                                showPurchaseSuccessDialog(PurchaseType.PRACTICE_ACCESS);
                            }
                            break;
                        case testPurchaseId:
                            if (this.purchaseType != null && this.purchaseType.equals(PurchaseType.TEST_PURCHASE)) {
                                showPurchaseSuccessDialog(PurchaseType.TEST_PURCHASE);
                            }
                            break;
                    }

                }
            }
        }

    }

    /**
     * Returns true only when it has shown the already-owned dialog. If the matching feature is
     * already unlocked in preferences, no message is set and it returns false, so queryPurchases2
     * goes on to start a purchase flow.
     */
    private boolean processAlreadyOwned(final List purchases) {
        Log.i("MTWBillingManager", "In processItemAlreadyOwned() ");
        boolean isProcessed = false;

        PurchaseHelper purchaseHelper = new PurchaseHelper();
        Integer alertMessage = null;

        // purchaseType is required because it selects which owned product counts. Without it,
        // nothing is acknowledged and false is returned.
        if (purchases != null && !purchases.isEmpty() && purchaseType != null) {
            SharedPreferences prefs = activity.getSharedPreferences("paymentDetails", Context.MODE_PRIVATE);

            for (Purchase purchase : (List<Purchase>) purchases) {
                // Every unacknowledged purchase visited is acknowledged, whatever its state or
                // product, until the loop breaks on the first match.
                if (!purchase.isAcknowledged()) {
                    acknowledgePurchase(purchase);
                }
                if ((purchase.getProducts().contains(adFreeId)) && purchaseType.equals(PurchaseType.AD_FREE)) {

                    boolean isAdRemoved = prefs.getBoolean("isAdFree", false);
                    Log.d("MTWBillingManager", "processItemAlreadyOwned is ad removed? " + isAdRemoved);
                    // Example: the user owns adfree and isAdFree is false; the flag is written,
                    // the already_owned_ad_free message is chosen, and the method returns true. If
                    // isAdFree was already true, the loop breaks with no message and the method
                    // returns false.
                    if (!isAdRemoved) {
                        Log.d("MTWBillingManager", "processItemAlreadyOwned set ad free message ");
                        alertMessage = R.string.already_owned_ad_free;
                        Log.d("MTWBillingManager", "processItemAlreadyOwned upgrade to ad free ");
                        purchaseHelper.upgradeToAdFree(activity);
                        Log.d("MTWBillingManager", "processItemAlreadyOwned upgraded to ad free ");
                    }
                    break;
                } else if ((purchase.getProducts().contains(practiceAccessId)) && purchaseType.equals(PurchaseType.PRACTICE_ACCESS)) {

                    boolean hasAccess = prefs.getBoolean("accessPracticeMode", false);

                    Log.d("MTWBillingManager", "processItemAlreadyOwned is given practise access? " + hasAccess);
                    if (!hasAccess) {
                        alertMessage = R.string.already_owned_practice_access;
                        purchaseHelper.grantPracticeAccess(activity);
                    }
                    break;
                } else if ((purchase.getProducts().contains(testPurchaseId)) && purchaseType.equals(PurchaseType.TEST_PURCHASE)) {

                    alertMessage = R.string.already_purchased_test_purchase;
                    break;
                }
            }
        }
        // The dialog is skipped while the activity is finishing, so in that case the result is
        // false even though a flag may already have been written.
        if (!activity.isFinishing() && alertMessage != null) {
            Log.d("MTWBillingManager", "processItemAlreadyOwned display alert " + activity.getString(alertMessage));
            showAlreadyPurchasedDialog(alertMessage);
            isProcessed = true;
        } else {
            Log.i("MTWBillingManager", "processItemAlreadyOwned return false ");
        }

        return isProcessed;
    }

    /**
     * Shows a dialog the user cannot cancel and recreates the activity in every path: after OK,
     * immediately when the activity is finishing, or when building or showing the dialog throws.
     */
    private void showAlreadyPurchasedDialog(Integer messageId) {

        Log.d("MTWBillingManager", "In showAlreadyPurchaseConfirmationDialog " + activity.getString(messageId));
        try {
            if (!activity.isFinishing()) {
                //show alert

                Log.d("MTWBillingManager", "showAlreadyPurchaseConfirmationDialog show " + activity.getString(messageId));
                new AlertDialog.Builder(activity)
                        .setMessage(messageId)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.recreate();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                activity.recreate();
            }
        } catch (Exception ex) {
            activity.recreate();
        }
    }

    private void showPurchaseSuccessDialog(PurchaseType purchaseType) {
        // -1 means no message was chosen; in that case the activity is recreated without a dialog.
        int textId = -1;
        switch (purchaseType) {
            case AD_FREE:
                textId = R.string.purchase_successful_ad_free;
                break;
            case PRACTICE_ACCESS:
                textId = R.string.purchase_successful_practice_access;
                break;
            case TEST_PURCHASE:
                textId = R.string.purchase_successful_test_purchase;
                break;
        }

        try {
            if (!activity.isFinishing() && textId != -1) {
                //show alert

                new AlertDialog.Builder(activity)
                        .setMessage(textId)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.recreate();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                activity.recreate();
            }
        } catch (Exception ex) {
            activity.recreate();
        }
    }

    /**
     * Called from ProductDetailsCallback with the details returned for productDetailsParams. An
     * empty list returns silently.
     */
    final void launchBillingFlow(final List productList, PurchaseType purchaseType) {
        if (productList.isEmpty()) {
            return;
        }
        ProductDetails product = findProduct(productList, purchaseType);

        product.getOneTimePurchaseOfferDetails();

        // The flow always carries exactly one product. The BillingResult is only logged; the
        // purchase outcome arrives later in onPurchasesUpdated.
        List productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        Log.i("MTWBillingManager", "startBillingFlow billingResult " + billingResult.getResponseCode());

    }

    /**
     * Runs the task at once if the client is ready; otherwise it connects first and runs the task
     * only when setup returns OK. On a setup error or a disconnect the task is dropped and only a
     * warning is logged, with no retry. A null task is allowed.
     */
    private void runWhenConnected(Runnable onConnected) {
        if (billingClient.isReady()) {
            if (onConnected != null) onConnected.run();
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i("MTWBillingManager", "onBillingSetupFinished() response 2: " + billingResult.getResponseCode());
                        if (onConnected != null) onConnected.run();

                    } else {
                        Log.w("MTWBillingManager", "onBillingSetupFinished() error code 2: " + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.w("MTWBillingManager", "onBillingServiceDisconnected()");
                }
            });
        }
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // Only an OK result with a non-empty list leads to unlocking. A cancel, an
        // ITEM_ALREADY_OWNED result or any other code is only logged here; already-owned items are
        // unlocked through queryPurchases2 instead.
        Log.d("Is purchase updated? ", String.valueOf(billingResult.getResponseCode()));

        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:

                if (purchases != null && !purchases.isEmpty()) {
                    PurchaseHelper purchaseHelper = new PurchaseHelper();
                    for (Purchase purchase : (List<Purchase>) purchases) {
                        purchaseHelper.addPurchase(purchase);
                    }
                    handlePurchases(purchases, purchaseHelper);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("MTWBillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("MTWBillingManager", "onPurchasesUpdated() - item already owned by the user");

                break;
            default:
                Log.w("MTWBillingManager", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
    }


    /**
     * Must run on the main thread, otherwise it throws a RuntimeException. When e is non-null it
     * is passed as the format argument, so textID must name a string with a placeholder;
     * acknowledgePurchase passes the response code this way.
     */
    public void showDialog(int textID, Object e) {


        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new RuntimeException("Dialog could be shown only from the main thread");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK opens MainActivity before dismissing the dialog.
                Intent startIntent = new Intent(activity, MainActivity.class);
                activity.startActivity(startIntent);
                dialog.dismiss();
            }
        });
        if (e == null) {
            builder.setMessage(textID);
        } else {
            Resources resources = activity.getResources();
            builder.setMessage(resources.getString(textID, e));
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Ends the connection and drops the client only when it is ready. A client that is not ready
     * is kept, and connectAndQuery or fetchPrice will start a new connection on it.
     */
    public void destroy() {
        Log.d("MTWBillingManager", "Destroying the manager");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Expects a connected client; connectAndQuery calls it after a successful setup. It rebuilds
     * the client if it is null but does not connect it here.
     */
    public void fetchPrice(TextView priceTextView, PurchaseType ptype) {
        if (billingClient == null) {
            initBillingClient();
        }
        if (billingClient != null) {
            billingClient.queryProductDetailsAsync(productDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
                    // Both products come back in one response. Only the entry whose id matches
                    // ptype updates the view and the cached price in AppUtils, so a TEST_PURCHASE
                    // type sets nothing.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetailsList != null && !productDetailsList.isEmpty()) {
                        for (ProductDetails productDetails : (List<ProductDetails>) productDetailsList) {
                            String productId = productDetails.getProductId();
                            String price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            switch (ptype) {
                                case AD_FREE:
                                    if (adFreeId.equals(productId)) {
                                        priceTextView.setText(price);
                                        AppUtils.adFreePrice = price;
                                    }
                                    break;
                                case PRACTICE_ACCESS:
                                    if (practiceAccessId.equals(productId)) {
                                        priceTextView.setText(price);
                                        AppUtils.practiceAccessPrice = price;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets purchaseType before querying so that processAlreadyOwned here, and handlePurchases
     * after a purchase completes, both see the request. Uses billingClient directly, so it must be
     * called on a connected client, as connectAndQuery does.
     */
    public void queryPurchases2(PurchaseType purchaseType) {

        BillingManager manager = this;
        this.purchaseType = purchaseType;
        // 1. Query purchases
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    Log.d("MTWBillingManager", "queryPurchases() responseCode: " + billingResult.getResponseCode());
                    // With OK, an empty or null purchase list goes straight to startPurchase, and
                    // a non-empty list starts the purchase only if processAlreadyOwned showed no
                    // dialog.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 2. If query is success, then check the case: whether user already bought the item or not
                        boolean isStartPurchaseFlow = true;
                        Log.d("MTWBillingManager", "In queryPurchases() if block: " + billingResult.getResponseCode());
                        if (purchases != null && !purchases.isEmpty()) {
                            if (manager.processAlreadyOwned(purchases)) {
                                Log.d("MTWBillingManager", "Item already purchased. Do not initiate purchase flow.");
                                isStartPurchaseFlow = false;
                            }
                        }
                        Log.d("MTWBillingManager", "isStartPurchaseFlow " + isStartPurchaseFlow);
                        if (isStartPurchaseFlow) {
                            Log.d("MTWBillingManager", "Starting purchase flow ");
                            manager.startPurchase(purchaseType);
                        } else {
                            Log.d("MTWBillingManager", "Item Already Purchased");
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases != null && !purchases.isEmpty()) {

                        // With ITEM_ALREADY_OWNED, owned items are processed but a purchase is
                        // never started. Any other code does nothing.
                        Log.d("MTWBillingManager", "In queryPurchases() else block: " + billingResult.getResponseCode());
                        manager.processAlreadyOwned(purchases);
                    }
                });
    }

    // Connects to the billing service, then either shows the price or checks existing purchases.
    public void connectAndQuery(TextView priceTextView, PurchaseType purchaseType) {
        // A failed rebuild leaves the client null, and in that case the call does nothing.
        if (billingClient == null) {
            initBillingClient();
        }
        // Clears the request so that a price-only connection cannot make a later
        // onPurchasesUpdated unlock a stale type; queryPurchases2 sets it again on the purchase
        // path.
        this.purchaseType = null;
        if (billingClient != null) {
            // Starts a new connection on every call, even if the client is already ready. Work
            // continues only after an OK setup; errors and disconnects are only logged.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.i("MTWBillingManager", "onBillingSetupFinished() response 1: " + billingResult.getResponseCode());
                        if (priceTextView != null) {
                            fetchPrice(priceTextView, purchaseType);

                        } else {
                            queryPurchases2(purchaseType);
                        }
                    } else {
                        Log.w("MTWBillingManager", "onBillingSetupFinished() error code 1: " + billingResult.getResponseCode());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.w("MTWBillingManager", "onBillingServiceDisconnected()");
                }
            });
        }

    }

    /**
     * Defers the detail query and billing flow until the client is connected; see
     * runWhenConnected.
     */
    public void startPurchase(PurchaseType purchaseType) {
        runWhenConnected(new PurchaseFlowTask(this, purchaseType));
    }

}
