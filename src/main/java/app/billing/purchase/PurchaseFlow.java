/*
 * Drives one in-app purchase through to a single callback. start runs billing setup, and setup
 * success sends a purchaseInit request whose reply supplies the payload and product id that launch
 * the store purchase. The store result, forwarded through onActivityResult, reaches
 * purchaseListener. A purchase whose payload matches is reported with savePurchase, and only a
 * success value of 1 in that reply passes it to the callback. Every ending goes through
 * finishWith, which disposes the flow, so an instance serves one purchase.
 */
package app.billing.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.data.DatabaseHelper;
import app.util.EmptyChecks;
import app.billing.IabHelper;
import app.billing.IabResult;
import app.billing.Purchase;
import app.net.loader.FileLoadTask;
import app.net.loader.LoaderCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlow implements LoaderCallback {

    /**
     * payload stays null until purchaseInit is parsed. errorMessage starts empty and is
     * overwritten only by setup failure, payload mismatch or onLoaded, so the other failures
     * report whatever it already holds.
     */
    private String payload = null, sku, errorMessage;
    private boolean disposed = false;

    private IabHelper helper;
    private Activity activity;
    private PurchaseCallback callback;
    private Purchase purchase;

    public PurchaseFlow(Activity activity, String key, PurchaseCallback callback) {
        errorMessage = "";
        purchase = null;
        this.activity = activity;
        this.callback = callback;
        helper = new IabHelper(activity, key);
    }

    /**
     * Because dispose sets disposed and nulls callback, at most one report is made, and later
     * calls only repeat dispose.
     */
    private void finishWith(Purchase purchase) {
        if (!disposed && callback != null) {
            callback.onPurchaseFinished(purchase, errorMessage);
        }
        dispose();
    }

    private void onSetupFinished(IabResult result) {
        Log.d("AFFIRM_ALARM_CLOCK", "Setup finished.");
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            errorMessage = "Problem setting up in-app billing: " + result;
            finishWith(null);
            return;
        }
        // Setup done; quit if we were disposed of in the meantime
        if (helper == null) {
            finishWith(null);
            return;
        }
        Log.d("AFFIRM_ALARM_CLOCK", "Setup successful. Querying inventory.");

        // The array holds the URL, a numeric id, the HTTP method and then key/value pairs.
        // onLoadFailed routes tag 12 to onPurchaseInitResponse. The billing.host system property
        // replaces the host.
        new FileLoadTask(activity, this).execute(new String[] {
                System.getProperty("billing.host", "https://billing-host.example") + "/script/modules/billing/service.php", String.valueOf(12), "POST",
                "command", "purchaseInit",
                "productId", sku,
                "app", "alarmClock"
        });
    }

    private void onSavePurchaseResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);
            // A missing success key, any value other than 1, or unparseable text ends the flow
            // with a null purchase.
            if (data.has("success") && data.getInt("success") == 1) {

                finishWith(purchase);

            } else {

                finishWith(null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            finishWith(null);
        }
    }

    private void onPurchaseInitResponse(String response) {
        try {
            JSONObject data = new JSONObject(response);
            // getString throws when a key is absent, so a missing value lands in the catch below
            // and an empty one in the branches that follow.
            String payload = data.getString("payload");
            String productId = data.getString("productId");

            if (EmptyChecks.isNullOrEmpty(productId)) {

                finishWith(null);

            } else if (EmptyChecks.isNullOrEmpty(payload)) {

                finishWith(null);

            } else {
                try {
                    // The payload is stored before launching so that isPayloadValid can compare it
                    // with the developer payload of the returned purchase.
                    this.payload = payload;
                    helper.launchPurchaseFlow(activity, productId, 10001,
                            purchaseListener, payload);

                } catch (Exception e) {
                    // launching the purchase failed
                    finishWith(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finishWith(null);
        }
    }

    private boolean isPayloadValid(Purchase purchase) {
        // Example: if purchaseInit never set a payload, this is false for every purchase and the
        // flow ends with the authenticity error.
        return (payload != null && payload.equals(purchase.getDeveloperPayload()));
    }

    private void onPurchaseFinished(IabResult result, Purchase p) {
        Log.d("AFFIRM_ALARM_CLOCK", "Purchase finished: " + result + ", purchaseGarneTor: " + p);

        // if we were disposed of in the meantime, quit.
        if (helper == null) {
            finishWith(null);
            return;
        }
        if (result.isFailure()) {
            finishWith(null);
            return;
        }
        if (!isPayloadValid(p)) {
            errorMessage = "Error purchasing. Authenticity verification failed.";
            finishWith(null);
            return;
        }
        Log.d("AFFIRM_ALARM_CLOCK", "Purchase successful.");
        String productId = p.getSku();

        // The email sent with the purchase comes from the local database, which is closed before
        // the request starts.
        DatabaseHelper database = new DatabaseHelper(activity);
        final String email = database.getLastString();
        database.close();

        new FileLoadTask(activity, this).execute(new String[] {
                System.getProperty("billing.host", "https://billing-host.example") + "/script/modules/billing/service.php", String.valueOf(14), "POST",
                "command", "savePurchase",
                "email", email,
                "productId", productId,
                "payload", payload,
                "orderId", p.getOrderId(),
                "token", p.getToken(),
                "app", "alarmClock"
        });

        // onSavePurchaseResponse hands this field to the callback when the server confirms the
        // save.
        purchase = p;
    }

    // Listener that's called when the purchase flow finishes
    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase p) {
            PurchaseFlow.this.onPurchaseFinished(result, p);
        }
    };

    IabHelper.OnSetupFinishedListener setupListener = new IabHelper.OnSetupFinishedListener() {
        @Override
        public void onSetupFinished(IabResult result) {
            PurchaseFlow.this.onSetupFinished(result);
        }
    };

    @Override
    public void onLoaded(String data, String tag) {
        // A load reported here ends the flow with its data as the error message and no purchase.
        errorMessage = data;
        finishWith(null);
    }

    @Override
    public void onLoadFailed(String response, String tag) {
        // A non-numeric tag makes parseInt throw NumberFormatException, and numeric tags other
        // than 12 and 14 are ignored.
        int loadId = Integer.parseInt(tag);

        if (loadId == 12) {
            onPurchaseInitResponse(response);

        } else if (loadId == 14) {
            onSavePurchaseResponse(response);
        }
    }

    /** Must be called on exit: releases the billing helper and drops held references. */
    public void dispose() {
        disposed = true;
        if (helper != null) {
            try {
                helper.dispose();
            } catch (Exception e) {
                Log.d("AFFIRM_ALARM_CLOCK", e.getMessage());
            }
            helper = null;
        }
        activity = null;
        callback = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs a live helper, so it only works before dispose, and the host activity must forward
        // its results here for the purchase launched with request code 10001 to finish.
        helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void start(String sku) {
        this.sku = sku;
        helper.enableDebugLogging(true);
        Log.d("AFFIRM_ALARM_CLOCK", "Starting setup.");
        helper.startSetup(setupListener);
    }
}
