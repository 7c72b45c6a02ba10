/*
 * Sends the entered forgot-password email to the web service on a background thread. It then shows
 * one of three alerts on the UI thread, depending on the response.
 */
package com.ef.efekta;

import android.os.AsyncTask;

import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.widget.AlertDialogFactory;

final class ForgotPasswordTask extends AsyncTask<Object, Object, Object> {
    private LoginActivity activity;

    ForgotPasswordTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The email field is read here, inside doInBackground, so the text is taken when the task
        // runs rather than when it is created.
        Response response = ServiceProvider.getEfWebService().sendForgotPassword(this.activity.forgotPasswordEmail.getText().toString());
        EFLogger.d(LoginActivity.TAG, "forgotPasswordSendButton " + response.getData());
        return response;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Response response = (Response)result;
        // There are three outcomes. An OK response whose body is exactly "success" shows the
        // recovery-OK alert. An OK response with any other body shows recovery-failed. A non-OK
        // response shows a general error asking the user to try later.
        if(response.isOK()) {
            if(("success").equals(response.getData())) {
                AlertDialogFactory.getIntance().createAlert(this.activity, this.activity.languageService.get(Str.LAN_FORGOTTEN_PASSWORD_TITLE), this.activity.languageService.get(Str.LAN_FORGOTTEN_PASSWORD_RECOVERY_OK)).show();
                return;
            }

            AlertDialogFactory.getIntance().createAlert(this.activity, this.activity.languageService.get(Str.LAN_FORGOTTEN_PASSWORD_TITLE), this.activity.languageService.get(Str.LAN_FORGOTTEN_PASSWORD_RECOVERY_FAILED)).show();
            return;
        }

        AlertDialogFactory.getIntance().createAlert(this.activity, this.activity.languageService.get(Str.LAN_GENERAL_ERROR), this.activity.languageService.get(Str.LAN_LOGIN_TRY_LATER)).show();
    }
}
