package com.ef.efekta;

import com.ef.efekta.services.LoginService;

/**
 * Passes the login progress to the task. On a bootstrap error the startup title, message and
 * download URL are left in the task's fields, which onPostExecute shows.
 */
final class LoginProgressCallback implements LoginService.SessionStateListener {
	private LoginActivity.LoginTask task;

	LoginProgressCallback(LoginActivity.LoginTask task) {
		this.task = task;
	}

	@Override
	public final void onSessionStateChanged(LoginService.SessionState sessionState, int percentageComplete) {
		// Only the percentage goes to the task; the session state is not used.
		task.onLoginProgress(percentageComplete);
	}

	@Override
	public final void onError(LoginService.SessionState failedState, String recoveryAction, String recoveryMessage, String recoveryActionMetaData) {
		// Each error overwrites these fields, so the last error reported is the one shown.
		task.startupTitle = recoveryAction;
		task.startupMessage = recoveryMessage;
		task.downloadUrl = recoveryActionMetaData;
	}
}
