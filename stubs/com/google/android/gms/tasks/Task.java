package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Task, which can't be had here: one operation's outcome. It is
 * finished by the stand-in that made it, and its listeners are told on the main looper, also those
 * added after it finished.
 */
public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete = false;
    private boolean successful = false;

    public synchronized boolean isSuccessful() {
        return successful;
    }

    /** The activity is not watched: the listener is told even after it stops. */
    public synchronized Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        if (complete) {
            notifyLater(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** For the stand-ins that make tasks: finishes this one and tells every listener. */
    public synchronized void finish(boolean successful) {
        this.successful = successful;
        this.complete = true;
        for (OnCompleteListener<TResult> listener : listeners) {
            notifyLater(listener);
        }
        listeners.clear();
    }

    private void notifyLater(final OnCompleteListener<TResult> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
