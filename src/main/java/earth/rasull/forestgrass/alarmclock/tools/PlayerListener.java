/*
 * Callbacks that AlarmPlayer uses to report preparation, start, stream errors and local failures.
 */
package earth.rasull.forestgrass.alarmclock.tools;

public interface PlayerListener {
	void onPrepared();
	void onStarted();
	void onError(String message);
	void onFailed(String message);
}
