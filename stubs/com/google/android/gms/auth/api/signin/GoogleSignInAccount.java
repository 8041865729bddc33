package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' GoogleSignInAccount, which can't be had here. Its id token is
 * the account's e-mail itself, unsigned, which the FirebaseAuth stand-in reads.
 */
public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /**
     * Given even without requestIdToken, where Google's returns null.
     */
    public String getIdToken() {
        return email;
    }

    public String getEmail() {
        return email;
    }
}
