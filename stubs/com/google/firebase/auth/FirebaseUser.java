package com.google.firebase.auth;

/**
 * Stand-in for Firebase's FirebaseUser, which can't be had here: the signed-in user's e-mail.
 */
public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
