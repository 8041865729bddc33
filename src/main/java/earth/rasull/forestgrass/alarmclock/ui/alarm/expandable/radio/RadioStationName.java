package earth.rasull.forestgrass.alarmclock.ui.alarm.expandable.radio;

import android.content.Context;
import android.content.res.Resources;

/**
 * The RadioStationName class contains the name and localized name of one station,
 * which should be loaded.
 *
 */
public class RadioStationName {
    private String name;
    private String localizedName;

    public RadioStationName(Context context, String name) {
        this.name = name;
        // find localized names:
        Resources res = context.getResources();
        // Spaces become underscores because resource names cannot contain spaces, so "Radio One"
        // is looked up as the string resource "Radio_One".
        int resId = res.getIdentifier(name.replace(" ", "_"), "string", context.getPackageName());
        // getIdentifier returns 0 when no resource matches; the raw name is then shown as its own
        // localized name.
        if (resId > 0) {
            this.localizedName = res.getString(resId);
        } else {
            this.localizedName = name;
        }
    }

    public String getName() {
        return name;
    }

    public String getLocalizedName() {
        return localizedName;
    }
}
