package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleSignIn, which can't be had here. It is signed out:
 * getLastSignedInAccount returns null unless a test's own call (signInForTest) signs an account in;
 * reset() signs it out again.
 */
public final class GoogleSignIn {

    private static GoogleSignInAccount signedInAccount = null;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Held in memory only, unlike Play services, which keeps the account across restarts.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    /** Test only: the account with this e-mail is signed in, as if picked on the sign-in screen. */
    public static synchronized GoogleSignInAccount signInForTest(String email) {
        signedInAccount = new GoogleSignInAccount(email);
        return signedInAccount;
    }

    /** Test only: signed out again. */
    public static synchronized void reset() {
        signedInAccount = null;
    }
}
