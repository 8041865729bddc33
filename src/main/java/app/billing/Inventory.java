package app.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one inventory query found: the owned purchases by SKU and the listings (prices) of the
 * queried SKUs that the store knows.
 */
public class Inventory {

    /**
     * Insertion-ordered, so getAllOwnedSkus follows the store's order. A repeated SKU keeps its
     * first place but holds its later purchase.
     */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    /** The owned purchase of the SKU, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /** The owned SKUs in the order the store listed them. */
    public List<String> getAllOwnedSkus() {
        // A fresh list on each call; changing it does not change the inventory.
        return new ArrayList<>(purchases.keySet());
    }

    /** The listing of the SKU, with its price, or null when the store gave none. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        // A later listing with the same product id replaces the earlier one.
        skuDetails.put(details.getProductId(), details);
    }
}
