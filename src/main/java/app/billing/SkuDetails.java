/*
 * Parses one SKU's JSON description with org.json, keeps the product id and price for the getters,
 * and stores the raw text so toString can echo it.
 */
package app.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String json;
    private final String productId;
    private final String price;

    public SkuDetails(String productId, String json) throws JSONException {
        this.json = json;
        JSONObject o = new JSONObject(json);
        this.productId = o.optString("productId");
        // These lookups' results are discarded, and the opt methods return defaults for missing
        // keys, so only malformed JSON makes the constructor throw.
        o.optString("type");
        this.price = o.optString("price");
        o.optLong("price_amount_micros");
        o.optString("price_currency_code");
        o.optString("title");
        o.optString("description");
    }

    public String getPrice() { return price; }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
