package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult, which can't be had here: the reason handed
 * to GoogleApiClient.OnConnectionFailedListener. Nothing in the app reads it.
 */
public class ConnectionResult {
}
