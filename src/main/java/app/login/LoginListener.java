/*
 * Combines click and Google API connection callbacks with the activity-result and teardown hooks
 * that LoginPanel forwards to its handler.
 */
package app.login;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

public interface LoginListener extends View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onDestroy();
}
