/*
 * Runnable that asks the TrackingService to push its pending logs, using the token captured at
 * construction.
 */
package com.ef.efekta.services;

final class TrackingTask implements Runnable {

    private TrackingService service;
    private String token;

    TrackingTask(TrackingService service, String token) {
        this.service = service;
        this.token = token;
    }

    @Override
    public final void run() {
        service.pushPendingLogs(token);
    }

}
