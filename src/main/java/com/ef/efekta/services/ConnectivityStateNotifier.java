/*
 * Runnable that builds a ConnectivityStateEvent from the service, posts it on the service's bus,
 * then hands that same event to the service's listeners.
 */
package com.ef.efekta.services;

final class ConnectivityStateNotifier implements Runnable {

    private AndroidConnectivityService service;

    ConnectivityStateNotifier(AndroidConnectivityService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ConnectivityStateEvent stateEvent = AndroidConnectivityService.createStateEvent(service);
        service.bus.post(stateEvent);
        AndroidConnectivityService.notifyListenersOf(service, stateEvent);
    }

}
