/*
 * Maps a pack state code to its localized message string, or to "" for codes it does not list.
 */
package app.garnetor;

import android.content.Context;

import earth.rasull.forestgrass.alarmclock.R;

public class GarneTorStates {

    public static String getStateMessage(Context context, int state) {
        int messageId = 0;

        // Codes 0, 1 and any other unlisted value fall to default and keep messageId 0.
        switch (state) {
            case 4:
                messageId = R.string.garneTorStateFailUnknown;
                break;
            case 5:
                messageId = R.string.garneTorStateFailInternet;
                break;
            case 3:
                messageId = R.string.garneTorStateSuccess;
                break;
            case 2:
                messageId = R.string.garneTorPurchased;
                break;
            case 8:
                messageId = R.string.garneTorPurchaseCancelled;
                break;
            case 6:
                messageId = R.string.noDiskSpaceForLoadGarneTor;
                break;
            case 7:
                messageId = R.string.garneTorUnloaded;
                break;
            default:
        }

        // Generated resource ids are positive, so 0 signals no message, and getString is never
        // called with it, since getString throws for an unknown id.
        return messageId > 0 ? context.getString(messageId) : "";
    }
}
