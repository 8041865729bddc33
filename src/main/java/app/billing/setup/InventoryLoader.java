/*
 * Loads the billing inventory for a list of SKUs and reports it once. The constructor builds the
 * list through createSkuList, and then start runs billing setup. Setup success starts an
 * asynchronous inventory query, and every outcome goes through finish, which calls the callback
 * and disposes the helper.
 */
package app.billing.setup;

import android.content.Context;
import android.util.Log;

import app.data.DatabaseHelper;
import app.billing.IabHelper;
import app.billing.IabResult;
import app.billing.Inventory;

import java.util.ArrayList;

public class InventoryLoader {

    private ArrayList<String> skus;
    private Inventory inventory;
    private IabHelper helper;
    private InventoryCallback callback;
    private String errorMessage;
    private boolean disposed;

    public InventoryLoader(Context context, String key, InventoryCallback callback, DatabaseHelper database) {
        errorMessage = null;
        disposed = false;
        inventory = null;
        this.callback = callback;
        // This runs inside the base constructor, before subclass field initializers, so an
        // override can rely only on its database argument.
        skus = createSkuList(database); // supplied by the subclass
        helper = new IabHelper(context, key);
    }

    private void dispose() {
        disposed = true;
        if (helper != null) {
            try {
                helper.dispose();
            } catch (Exception e) {
                Log.d("AFFIRM_ALARM_CLOCK", e.getMessage());
            }
            helper = null;
        }
        callback = null;
    }

    /**
     * Failures leave inventory null and set errorMessage, while success leaves errorMessage null.
     * The disposed flag and nulled callback limit reporting to one call.
     */
    private void finish() {
        if (!disposed && callback != null) {
            callback.onResult(inventory, skus, errorMessage);
        }
        dispose();
    }

    IabHelper.OnSetupFinishedListener setupListener = new IabHelper.OnSetupFinishedListener() {
        @Override
        public void onSetupFinished(IabResult result) {
            InventoryLoader.this.onSetupFinished(result);
        }
    };

    private void onSetupFinished(IabResult result) {
        Log.d("AFFIRM_ALARM_CLOCK", "Setup finished.");
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            errorMessage = "Problem setting up in-app billing: " + result;
            finish();
            return;
        }
        // Setup done; quit if we were disposed of in the meantime
        if (helper == null) {
            finish();
            return;
        }
        Log.d("AFFIRM_ALARM_CLOCK", "Setup successful. Querying inventory.");
        try {
            // true requests SKU details for the listed SKUs, and a query already in progress
            // throws IabHelperException, which is handled below.
            helper.queryInventoryAsync(true, skus, null, queryListener);
        } catch (IabHelper.IabHelperException ex) {
            errorMessage = "Error querying inventory. Another async operation in progress.";
            finish();
            return;
        }
    }

    // Listener that's called when the inventory query finishes
    IabHelper.OnInventoryFinishedListener queryListener = new IabHelper.OnInventoryFinishedListener() {
        @Override
        public void onInventoryFinished(IabResult result, Inventory i) {
            Log.d("AFFIRM_ALARM_CLOCK", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) {
                finish();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                errorMessage = "Failed to query inventory: " + result;
                finish();
                return;
            }

            Log.d("AFFIRM_ALARM_CLOCK", "Query inventory was successful.");

            onInventoryLoaded(i);
        }
    };

    private void onInventoryLoaded(Inventory i) {
        inventory =i ;
        Log.d("AFFIRM_ALARM_CLOCK", "Initial inventory query finished; enabling main UI.");
        finish();
    }

    // Starts billing setup; the result goes to the callback
    public void start() {
        helper.enableDebugLogging(true);
        Log.d("AFFIRM_ALARM_CLOCK", "Starting setup.");
        helper.startSetup(setupListener);
    }

    protected ArrayList<String> createSkuList(DatabaseHelper database) {
        // Subclasses supply the SKU list
        throw new NullPointerException();
    }
}
