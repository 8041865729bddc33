package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingServiceStandIn;

import org.json.JSONException;

import java.util.List;
import java.util.Map;

/**
 * Talks to the store (BillingServiceStandIn) for setup, inventory queries and purchases. Each
 * answer is read at the call and handed to its listener later on the main thread; one inventory
 * query or purchase runs at a time. After dispose no listener is called.
 */
public class IabHelper {

    /** The store's response codes, and one of the helper's own for an answer it cannot read. */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BAD_ANSWER = -1002;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryFinishedListener {
        void onInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Thrown when an inventory query or a purchase is asked for while another one runs. */
    public static class IabHelperException extends Exception {
        public IabHelperException(String message) {
            super(message);
        }
    }

    private final Context context;
    /**
     * Every answer is posted here. Listeners therefore run on the main thread, and never inside
     * the call that started them, even when that call is made on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    private boolean disposed = false;
    /**
     * Names the running inventory query or purchase, or is null when none runs. startAsync sets
     * it; endAsync and dispose clear it.
     */
    private String asyncOperation = null;
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * The key is the app's public key for the store's signatures; the store stand-in signs
     * nothing, so it is not read.
     */
    public IabHelper(Context context, String publicKey) {
        // The application context, so the helper keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The answer is read now, on the calling thread; only the listener call waits for the main
        // thread.
        int response = BillingServiceStandIn.isBillingSupported(context.getPackageName());
        final IabResult result = new IabResult(response,
                response == RESPONSE_OK ? "Setup successful." : "Billing is not available.");
        postUnlessDisposed(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Reads the owned purchases and, when querySkuDetails is set, the listings of the owned and
     * the given SKUs. The subscription list is not used: the app sells no subscriptions.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
            List<String> moreSubsSkus, final OnInventoryFinishedListener listener) throws IabHelperException {
        // Throws before any store call when another query or purchase runs. The mark is cleared
        // only by the posted task or by dispose.
        startAsync("queryInventory");
        final Inventory inventory = new Inventory();
        IabResult result;
        try {
            for (String json : BillingServiceStandIn.getPurchases(context.getPackageName())) {
                inventory.addPurchase(new Purchase(json));
            }
            if (querySkuDetails) {
                // This is a copy of the owned SKUs, so adding the extra SKUs leaves the inventory
                // unchanged. An extra SKU that is already owned is not asked for twice.
                List<String> skus = inventory.getAllOwnedSkus();
                if (moreItemSkus != null) {
                    for (String sku : moreItemSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                for (Map.Entry<String, String> e
                        : BillingServiceStandIn.getSkuDetails(context.getPackageName(), skus).entrySet()) {
                    inventory.addSkuDetails(new SkuDetails(e.getKey(), e.getValue()));
                }
            }
            result = new IabResult(RESPONSE_OK, "Inventory refresh successful.");
        } catch (JSONException e) {
            // An unreadable purchase stops the query and skips the listings. The listener still
            // gets the inventory with the purchases read before it.
            result = new IabResult(RESPONSE_BAD_ANSWER, "Unreadable inventory answer: " + e.getMessage());
        }
        final IabResult finalResult = result;
        postUnlessDisposed(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener can start the next operation.
                endAsync();
                listener.onInventoryFinished(finalResult, inventory);
            }
        });
    }

    /**
     * Opens the store's purchase of the SKU. The stand-in shows no screen: its answer (cancelled,
     * unless a test set one) comes back through handleActivityResult with the same request code,
     * as the result of a purchase screen would.
     */
    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
            OnPurchaseFinishedListener listener, String payload) throws IabHelperException {
        startAsync("launchPurchaseFlow");
        logDebug("Launching purchase flow for " + sku);
        // Both are kept so that handleActivityResult can tell this purchase's result from any
        // other.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        final Intent answer = BillingServiceStandIn.purchase(activity.getPackageName(), sku, payload);
        // An answer without a response code counts as cancelled. Any code but OK becomes
        // RESULT_CANCELED, which handleActivityResult reports as a user cancel.
        final int resultCode = answer.getIntExtra(BillingServiceStandIn.RESPONSE_CODE, RESPONSE_USER_CANCELED) == RESPONSE_OK
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        postUnlessDisposed(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, answer);
            }
        });
    }

    /**
     * Returns false when the result is not that of the running purchase; else tells the purchase
     * listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null listener means no purchase runs, or its result was already handled or dropped by
        // dispose.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener call, so a second result with the same code returns false
        // instead of finishing the purchase twice.
        purchaseListener = null;
        endAsync();

        Purchase purchase = null;
        IabResult result;
        String json = data == null ? null : data.getStringExtra(BillingServiceStandIn.PURCHASE_DATA);
        // With no data the response is RESPONSE_BAD_ANSWER, which the failure branch below passes
        // on.
        int response = data == null ? RESPONSE_BAD_ANSWER
                : data.getIntExtra(BillingServiceStandIn.RESPONSE_CODE, RESPONSE_BAD_ANSWER);
        // Cancel is checked first, so a cancelled result reports RESPONSE_USER_CANCELED whatever
        // code the data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(RESPONSE_USER_CANCELED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (json == null) {
            result = new IabResult(RESPONSE_BAD_ANSWER, "No purchase data in the answer.");
        } else {
            try {
                purchase = new Purchase(json);
                result = new IabResult(RESPONSE_OK, "Success.");
            } catch (JSONException e) {
                result = new IabResult(RESPONSE_BAD_ANSWER, "Unreadable purchase data: " + e.getMessage());
            }
        }
        logDebug("Purchase result: " + result);
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /** Drops the running operation; answers still on their way are not delivered. */
    public void dispose() {
        logDebug("Disposing.");
        // Stays true for good. Tasks already posted check it when they run, so none delivers
        // afterwards.
        disposed = true;
        purchaseListener = null;
        asyncOperation = null;
    }

    private void startAsync(String operation) throws IabHelperException {
        if (asyncOperation != null) {
            throw new IabHelperException("Can't start " + operation + " because " + asyncOperation
                    + " is in progress.");
        }
        asyncOperation = operation;
    }

    private void endAsync() {
        asyncOperation = null;
    }

    private void postUnlessDisposed(final Runnable task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is posted, so a dispose between the two
                // still drops the answer.
                if (!disposed) {
                    task.run();
                }
            }
        });
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d("IabHelper", message);
        }
    }
}
