package com.google.firebase.auth;

/**
 * Stand-in for Firebase's AuthCredential, which can't be had here: holds a Google id token.
 */
public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
