package app.pager;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

/**
 * An abstract menu callback interface for child fragments to implement.
 *
 */
public interface MenuCallback {
    /**
     * Called when user has selected a menu item.
     *
     * @param item the menu item selected.
     * @return <code>true</code> if item has been handled.
     */
    boolean onMenuItemSelected(MenuItem item);

    /**
     * Called when the context menu is being created, to allow adding
     * menu items and setting up views for the menu.
     *
     * @param menu the menu associated with the context menu.
     * @param v the view for which the context menu is being built.
     * @param menuInfo extra information about the item for which the
     *            context menu should be built.
     */
    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    /**
     * Indicates that request permission call has been completed.
     *
     * @param requestCode the request code.
     * @param permissions The requested permissions.
     * @param grantResults the grant results for the corresponding permissions
     *     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
     *     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean isDirty();
}
