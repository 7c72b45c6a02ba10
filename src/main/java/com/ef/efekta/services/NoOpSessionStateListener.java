/*
 * SessionStateListener whose two callbacks ignore their arguments, for places that must supply a
 * listener but need no session progress or error handling.
 */
package com.ef.efekta.services;

/**
 * Session state listener which does nothing
 */
final class NoOpSessionStateListener implements LoginService.SessionStateListener {

    @Override
    public final void onSessionStateChanged(LoginService.SessionState sessionState, int percentageComplete) {

    }

    @Override
    public final void onError(LoginService.SessionState failedState, String recoveryAction, String recoveryMessage, String recoveryActionMetaData) {

    }

}
