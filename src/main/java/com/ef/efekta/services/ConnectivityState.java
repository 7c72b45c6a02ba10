package com.ef.efekta.services;

/**
 * Allows fine tuning interaction with the servers.
 */
public enum ConnectivityState {
    /**
     * States are listed from least to most connected.
     */
    NOT_ONLINE,
    NOT_ONLINE_CONNECTED_BUT_NO_INTERNET,
    ONLINE_NO_DOWNLOADS,
    ONLINE
}
