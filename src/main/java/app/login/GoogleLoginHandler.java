/*
 * Runs Google sign-in and then Firebase sign-in for the login panel. onClick starts the Google
 * sign-in activity with request code 10002, but only once the privacy box is ticked. The host's
 * activity result is routed to onActivityResult, which takes the last signed-in Google account and
 * exchanges its ID token for a Firebase credential. When Firebase returns a user with a non-empty
 * email, that email goes to saveAccount and the panel is dismissed. Otherwise a failure message
 * appears, but only if the login was started here. After onDestroy, the result and
 * connection-failure callbacks return early.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import app.controller.MainPresenter;
import app.data.DatabaseHelper;
import app.util.EmptyChecks;

import earth.rasull.forestgrass.alarmclock.MainActivity;
import earth.rasull.forestgrass.alarmclock.R;

public class GoogleLoginHandler implements LoginListener
{
    private MainActivity activity;
    private LoginPanel loginPanel;
    private GoogleSignInClient signInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * This flag is set only when the sign-in intent is launched, so a Firebase failure without a
     * login started from this handler shows no message.
     */
    private boolean loginStarted = false;
    /**
     * The asynchronous callbacks check this flag first, because Firebase completions and activity
     * results can arrive after onDestroy has cleared firebaseAuth.
     */
    private boolean destroyed = false;

    public GoogleLoginHandler(MainActivity activity, LoginPanel loginPanel)
    {
        this.activity = activity;
        this.loginPanel = loginPanel;
        this.signInClient = createSignInClient();
        this.firebaseAuth = FirebaseAuth.getInstance();
    }

    private GoogleSignInClient createSignInClient()
    {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting the ID token is what gives acct.getIdToken a value in firebaseAuthWithGoogle;
        // the web client id is read from a string resource.
        builder.requestIdToken(activity.getString(R.string.default_web_client_id));
        builder.requestEmail();
        GoogleSignInOptions gso = builder.build();
        return GoogleSignIn.getClient(activity, gso);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct)
    {
        // Only the Google ID token is passed; the access-token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Passing the activity scopes the completion listener to that activity's lifecycle under
        // the Tasks API.
        this.firebaseAuth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<Object>()
        {
            @Override
            public void onComplete(Task<Object> task)
            {
                if (destroyed == true)
                {
                    return;
                }
                // email stays empty when the task fails or there is no current user, and either
                // case leads to the failure branch.
                String email = "";
                if (task.isSuccessful())
                {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null)
                    {
                        email = user.getEmail();
                    }
                }
                if (EmptyChecks.isNotEmpty(email))
                {
                    saveAccount(email);
                    loginPanel.dismiss();
                }
                else
                {
                    if (loginStarted == true)
                    {
                        MainPresenter.getInstance().showMessage(activity.getString(R.string.googleLoginFail));
                    }
                }
            }
        });
    }

    private void saveAccount(String email)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(this.activity);
        dbHelper.deleteSettingByName(email);
        dbHelper.close();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        if (destroyed == true)
        {
            return;
        }
        MainPresenter.getInstance().showMessage(activity.getString(R.string.googleLoginFail));
    }

    /**
     * The connection callbacks from LoginListener need no action in this handler.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
    }

    @Override
    public void onConnected(Bundle bundle)
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (this.destroyed == true)
        {
            return;
        }
        // Only results for the request code used in onClick are handled. resultCode and data are
        // not read; the account comes from GoogleSignIn.getLastSignedInAccount instead.
        if (requestCode == 10002)
        {
            try
            {
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
                // With no stored account, the user sees a please-login toast rather than the
                // login-failure message.
                if (account != null)
                {
                    firebaseAuthWithGoogle(account);
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.pleaseLogin), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                ex.getMessage();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.sign_in_button)
        {
            // The privacy policy checkbox must be ticked before sign-in starts;
            // LoginPanel.isPrivacyPolicyAccepted shows the prompt itself.
            if (loginPanel.isPrivacyPolicyAccepted() == false)
            {
                return;
            }
            // signInClient is null after onDestroy; in that case this shows the needs-internet
            // toast instead of starting sign-in.
            if (signInClient == null)
            {
                Toast.makeText(activity, activity.getString(R.string.needInternetForLogin), Toast.LENGTH_LONG).show();
                return;
            }
            // The flag is set before the sign-in activity launches, so the Firebase callback knows
            // a failure message is wanted.
            loginStarted = true;
            Intent signInIntent = signInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, 10002);
        }

    }

    @Override
    public void onDestroy()
    {
        destroyed = true;
        // Because these references are dropped here, the destroyed checks have to stay first in
        // each callback.
        this.firebaseAuth = null;
        if (signInClient != null)
        {
            signInClient = null;
        }
    }
}
