/*
 * Mutable holder for one garneTor pack row, filled through setters and read by the UI and order
 * logic. Only dirPath, title and orderId have null-safe getters. The integer state is the code
 * that GarneTorStates turns into a message.
 */
package app.garnetor;

import android.content.Context;

import app.util.EmptyChecks;

import earth.rasull.forestgrass.alarmclock.R;

public class GarneTorInfo {
    private String dirPath = "";
    private String orderId = "";
    private int garneTorId = 0;
    private int imagesAmount = 0;
    private String title = "";

    private String productId = "";
    private String price = "";
    private String notice = "";
    private int state = 0;

    public String getDirPath() {
        // Returns "" for a null dirPath, as getTitle and getOrderId do for their fields;
        // productId, price and notice come back raw and may be null.
        return dirPath == null ? "" : dirPath;
    }
    public int getGarneTorId() { return garneTorId; }

    public String getTitle() { return title == null ? "" : title; }

    /**
     * The order id is appended only for state 8, the code GarneTorStates maps to
     * purchase-cancelled. For example, title "Pack" in state 8 gives "Pack", the orderId label, ":
     * " and the id.
     */
    public String describe(Context context) {
        String result = getTitle();
        if (getState() == 8) {
            result += " " + context.getString(R.string.orderId) + ": " + getOrderId();
        }
        return result;
    }

    public String getOrderId() {
        return orderId == null ? "" : orderId;
    }

    public String getProductId() { return productId; }

    public void setProductId(String value) { productId = value; }
    public String getPrice() { return price; }

    public String getNotice() { return  notice; }
    public int getState() {return state; }
    public int getImagesAmount() { return imagesAmount; }

    /**
     * True when orderId is not null or empty by EmptyChecks and the state is not 8. So an order id
     * with state 2 counts, and the same id with state 8 does not.
     */
    public boolean hasUnfinishedOrder() {
        return !EmptyChecks.isNullOrEmpty(orderId) && state != 8;
    }

    /**
     * Codes 3 and 8 and any value outside this list return false.
     */
    public boolean isStateReportable() {
        return state == 4
                || state == 2
                || state == 5
                || state == 7
                || state == 6;
    }

    public void setDirPath(String dir) {
        dirPath = dir;
    }

    public void setGarneTorId(int value) {
        garneTorId = value;
    }

    public void setImagesAmount(int value) {
        imagesAmount = value;
    }

    public void setTitle(String value) { title = value; }

    public void setOrderId(String value) {
        orderId = value;
    }

    public void setPriceAmount(double value) {
        // The amount is not stored.
    }

    public void setPrice(String value) { price = value; }

    public void setNotice(String value) { notice = value; }

    public void setState(int value) { state = value; }
}
