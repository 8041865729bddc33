/*
 * Exposes a public static one-element int array named attrs.
 */
package earth.rasull.forestgrass.alarmclock;

public final class AlarmAttrs {
    public static final int[] attrs = {2130968935};
}
