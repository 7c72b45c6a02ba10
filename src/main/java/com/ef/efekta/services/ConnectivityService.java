package com.ef.efekta.services;

/**
 * Provides notifications when app network state changes.
 * <p>
 * Highest state is being online with network state allowing downloads.
 */
public interface ConnectivityService {


    /**
     * Reevaluate the connectivity state. Listeners will be notified asynchronously.
     */
    public void reevaluateConnectivity();

    /**
     * Returns if app is online - has active network and has a known network state
     */
    public boolean isAppOnline();

    /**
     * Returns true only if in online mode and has a strong network state allowing large downloads
     */
    public boolean isNetworkOkForDownloads();

    /**
     * Returns current state of the app connectivity
     */
    public ConnectivityState getConnectivityState();

    /**
     * Can be used to listen to state changes
     */
    public void addListener(ConnectivityStateEventListener l);

    /**
     * Stop listening to state changes
     */
    public void removeListener(ConnectivityStateEventListener l);

    /**
     * Receives every evaluated state, whether or not it differs from the previous one.
     */
    public interface ConnectivityStateEventListener {
        void onStateChange(ConnectivityStateEvent e);
    }
}
