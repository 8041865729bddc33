package app.billing.purchase;

import app.billing.Purchase;

/**
 * Receives the single outcome of a PurchaseFlow run.
 */
public interface PurchaseCallback {

    /**
     * Called when the purchase flow ends.
     * The purchase is null when the flow failed; the error message may tell why.
     */
    abstract void onPurchaseFinished(Purchase purchase, String errorMessage);

}
