package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Utility class for asking for storage permission.
 *
 */
public class PermissionUtils {

    /**
     * Checks whether the storage read permission has been granted.
     *
     * @param context the context.
     */
    public static boolean hasReadStoragePermission(Context context) {
        // Only READ_EXTERNAL_STORAGE is checked; callers that also need write access must check it
        // separately.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the Settings application to configure application permission.
     * @param activity the activity.
     */
    private static void openAppSettings(Activity activity, int code) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Requests the storage read permission.
     *
     * @param activity the activity.
     * @param code the request code
     * @param message the message to show if permission is denied.
     */
    public static void requestStoragePermission(Activity activity, int code, String message) {
        // The rationale flag is true only after the user has denied the request once, so a
        // repeated request goes to the Settings screen instead of the system dialog.
        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // ask for permission using application settings.
            openAppSettings(activity, code);
            // The toast is shown after the Settings activity is started, so it appears over that
            // screen.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        } else {
            // no explanation needed, ask for storage permission.
            ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, code);
        }
    }

    /**
     * Nothing happens below API 23 or when overlays are already allowed, so the caller gets no
     * activity result for the code in those cases.
     */
    public static void requestOverlayPermission(Activity activity, int code) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, code);
        }
    }
}
