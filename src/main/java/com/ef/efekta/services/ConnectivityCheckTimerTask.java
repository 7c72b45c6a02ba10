/*
 * TimerTask form of the connectivity check, so a java.util.Timer can schedule it; each run passes
 * the held service to evaluateConnectivity.
 */
package com.ef.efekta.services;

import java.util.TimerTask;

/**
 * TimerTask which checks Connectivity State
 */
final class ConnectivityCheckTimerTask extends TimerTask {

    private AndroidConnectivityService service;

    ConnectivityCheckTimerTask(AndroidConnectivityService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        AndroidConnectivityService.evaluateConnectivity(service);
    }

}
