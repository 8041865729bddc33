package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service, which can't be had here. It answers unpaid:
 * billing is supported, nothing is owned, no product has a price, and a purchase comes back
 * cancelled. Only a test's own call (addOwnedPurchase, setPrice, answerNextPurchase) changes that,
 * and reset() brings it back. Answers are JSON texts in the shapes app.billing.Purchase and
 * SkuDetails read; nothing goes over the network.
 */
public final class BillingServiceStandIn {

    /** Response codes: 0 OK, 1 the user cancelled. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /** Extras of a purchase answer: the response code, and the purchase JSON when bought. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "PURCHASE_DATA";

    private static final Map<String, String> ownedPurchases = new LinkedHashMap<>();
    private static final Map<String, String> prices = new HashMap<>();
    private static String[] nextPurchase = null;

    private BillingServiceStandIn() {
    }

    /**
     * Always OK, whatever the package; the real service can report billing as unavailable.
     */
    public static synchronized int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /** The JSON of each owned purchase. */
    public static synchronized List<String> getPurchases(String packageName) {
        return new ArrayList<>(ownedPurchases.values());
    }

    /** The listing JSON of each given SKU that has a price, by SKU. */
    public static synchronized Map<String, String> getSkuDetails(String packageName, List<String> skus)
            throws JSONException {
        Map<String, String> details = new LinkedHashMap<>();
        for (String sku : skus) {
            if (prices.containsKey(sku)) {
                details.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                        .put("price", prices.get(sku)).toString());
            }
        }
        return details;
    }

    /**
     * The answer of the purchase screen for the SKU: cancelled, unless a test called
     * answerNextPurchase, in which case the SKU is bought and owned from then on.
     */
    public static synchronized Intent purchase(String packageName, String sku, String developerPayload) {
        Intent answer = new Intent();
        if (nextPurchase == null) {
            return answer.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        // The payload is the test's, not the developerPayload passed in, which the real store
        // echoes back.
        String json = purchaseJson(sku, nextPurchase[0], nextPurchase[1], nextPurchase[2], 0);
        nextPurchase = null;
        ownedPurchases.put(sku, json);
        return answer.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(PURCHASE_DATA, json);
    }

    /** Test only: the store reports the SKU as owned, in the given state (0 purchased). */
    public static synchronized void addOwnedPurchase(String sku, String orderId, String token, int purchaseState) {
        ownedPurchases.put(sku, purchaseJson(sku, orderId, token, "", purchaseState));
    }

    /** Test only: the store lists the SKU with this price text. */
    public static synchronized void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /**
     * Test only: the next purchase comes back bought with these ids and this developer payload
     * (the app checks the payload against the one its server gave).
     */
    public static synchronized void answerNextPurchase(String orderId, String token, String developerPayload) {
        nextPurchase = new String[] {orderId, token, developerPayload};
    }

    /** Test only: nothing owned, no prices, purchases cancelled again. */
    public static synchronized void reset() {
        ownedPurchases.clear();
        prices.clear();
        nextPurchase = null;
    }

    private static String purchaseJson(String sku, String orderId, String token, String developerPayload,
            int purchaseState) {
        try {
            // No purchaseTime, packageName or signature, which the real store's purchase data
            // carries.
            return new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseToken", token)
                    .put("developerPayload", developerPayload).put("purchaseState", purchaseState).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
