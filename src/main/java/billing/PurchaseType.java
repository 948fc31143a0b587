/*
 * Names which product a request targets; BillingManager maps each value to a product id.
 */
package billing;

public enum PurchaseType {
    AD_FREE,
    PRACTICE_ACCESS,
    TEST_PURCHASE
}
