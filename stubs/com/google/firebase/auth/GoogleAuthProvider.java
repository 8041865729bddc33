package com.google.firebase.auth;

/**
 * Stand-in for Firebase's GoogleAuthProvider, which can't be had here. The access token is not
 * used.
 */
public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
