/*
 * Runnable that passes its AndroidConnectivityService to the static evaluateConnectivity, so
 * whichever thread executes it runs a connectivity check.
 */
package com.ef.efekta.services;

/**
 * Runnable which checks Connectivity State
 */
final class ConnectivityCheckTask implements Runnable {

    private AndroidConnectivityService service;

    ConnectivityCheckTask(AndroidConnectivityService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        AndroidConnectivityService.evaluateConnectivity(service);
    }
}
