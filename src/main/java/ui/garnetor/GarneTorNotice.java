/*
 * Decides whether a notice appears above the pack list, and only acts while the device is offline.
 * With no packs it shows the text asking the user to load packs once online. If any pack is not in
 * state 3 it shows the someGarneTorBadView text. In every other case, including when online, the
 * text view is set to GONE.
 */
package ui.garnetor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.garnetor.GarneTorInfo;
import app.util.NetworkUtils;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.List;

public class GarneTorNotice {

    public static void showNotice(TextView textView, Context context, List<GarneTorInfo> packs) {
        String notice = "";
        if (!NetworkUtils.isOnlineOrNotify(context, false)) {
            if (packs.size() == 0) {
                notice = context.getString(R.string.loadCoverPacksWhenInternet);
            } else {
                boolean hasUnstoredPack = false;
                for (GarneTorInfo pack : packs) {
                    // state 3: the pack's images are stored on the device
                    if (pack.getState() != 3) {
                        hasUnstoredPack = true;
                        break;
                    }
                }
                if (hasUnstoredPack) {
                    notice = context.getString(R.string.someGarneTorBadView);
                }
            }
        }

        // An empty notice means no warning applies, so the view is removed from layout rather than
        // shown blank.
        if (notice.length() > 0) {
            textView.setText(notice);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

    }

}
