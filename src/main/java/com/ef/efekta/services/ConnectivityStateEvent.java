/*
 * Carries one immutable connectivity snapshot: whether the app counts as online, and whether
 * syncing is allowed.
 */
package com.ef.efekta.services;

public class ConnectivityStateEvent {
    private final boolean networkAvailable;
    private final ConnectivityLevel level;

    /**
     * The networkAvailable argument holds the service's isAppOnline result.
     */
    public ConnectivityStateEvent(boolean networkAvailable, ConnectivityLevel level) {
        this.networkAvailable = networkAvailable;
        this.level = level;
    }
    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public ConnectivityLevel getConnectivityLevel() {
        return level;
    }

    public enum ConnectivityLevel {
        SYNC_ALLOWED, SYNC_NOT_ALLOWED
    }
}
