package app.billing.setup;

import app.billing.Inventory;

import java.util.List;

/**
 * Receives the single outcome of an InventoryLoader run.
 */
public interface InventoryCallback {

    /**
     * Called when the inventory is loaded or when an error occurs.
     * If the error message is non-null, then this indicates that there was a problem.
     */
    abstract void onResult(Inventory inventory, List<String> skus, String errorMessage);

}
