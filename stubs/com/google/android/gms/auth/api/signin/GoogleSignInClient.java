package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Google Play services' GoogleSignInClient, which can't be had here. Its sign-in
 * intent names no screen that exists: the result the app waits for is delivered by a test, and
 * GoogleSignIn.getLastSignedInAccount tells whether the test signed an account in.
 */
public class GoogleSignInClient {

    /** The action of the sign-in intent; its extras carry the options asked for. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stand_in.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.email);
    }
}
