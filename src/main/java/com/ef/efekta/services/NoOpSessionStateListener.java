package com.ef.efekta.services;

/**
 * Session state listener which does nothing
 */
final class NoOpSessionStateListener implements LoginService.SessionStateListener {

    @Override
    public final void onSessionStateChanged(LoginService.SessionState newState, int reason) {

    }

    @Override
    public final void onError(LoginService.SessionState errorStep, String code, String message, String url) {

    }

}
