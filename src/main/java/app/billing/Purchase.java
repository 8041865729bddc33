package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, parsed from its JSON text.
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final String token;
    private final String developerPayload;
    private final int purchaseState;

    /**
     * Throws if the text is not a JSON object; absent keys give empty strings, and an absent
     * purchaseState gives 0 (purchased).
     */
    public Purchase(String json) throws JSONException {
        // Text that is not a JSON object throws JSONException here; IabHelper turns that into
        // RESPONSE_BAD_ANSWER.
        JSONObject o = new JSONObject(json);
        this.orderId = o.optString("orderId");
        // Inventory files purchases under this value, so purchases lacking "productId" all share
        // one key and replace each other.
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
        this.developerPayload = o.optString("developerPayload");
        // A purchaseState that is present but not a number also gives 0.
        this.purchaseState = o.optInt("purchaseState");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** 0 purchased, 1 cancelled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }
}
