package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase's FirebaseAuth, which can't be had here; nothing goes over the network. It
 * starts signed out. signInWithCredential reads the e-mail from the Google id token that the
 * GoogleSignIn stand-in gives a signed-in account, and makes that e-mail the current user; a
 * missing token fails the task. reset() signs out (test only).
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    /**
     * Memory only, unlike Firebase, which keeps the user across restarts.
     */
    private FirebaseUser currentUser = null;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The task's result is not read by the app; success means getCurrentUser holds the user. */
    public Task<Object> signInWithCredential(AuthCredential credential) {
        Task<Object> task = new Task<>();
        String email = credential == null ? null : credential.idToken;
        synchronized (this) {
            if (email != null) {
                currentUser = new FirebaseUser(email);
            }
        }
        task.finish(email != null);
        return task;
    }

    /** Test only: signed out again. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.currentUser = null;
        }
    }
}
