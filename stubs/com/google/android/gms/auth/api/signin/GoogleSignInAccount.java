package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for Google Play services' GoogleSignInAccount, which can't be had here. Its id token is
 * an unsigned URL-safe Base64 JSON text {"email": ...}, which the FirebaseAuth stand-in reads.
 */
public class GoogleSignInAccount {

    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email) {
        this.email = email;
        try {
            String claims = new JSONObject().put("email", email).toString();
            this.idToken = Base64.getUrlEncoder().encodeToString(claims.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }
}
