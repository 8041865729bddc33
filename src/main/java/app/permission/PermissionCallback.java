package app.permission;

/**
 * Callback interface for permission requests.
 *
 */
public interface PermissionCallback {
    /**
     * Receives the result code.
     */
    void onResult(int code);
}
