package com.ef.efekta;

import android.os.AsyncTask;
import android.view.View;

import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.services.LoginService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.widget.AlertDialogFactory;

/**
 * Task used for login.
 *
 */
public class LoginActivity$LoginTask extends AsyncTask<String, Integer, ResultCode> {
    // The service that performs the login
    private LoginService loginService = ServiceProvider.getLoginService();
    /**
     * Holds the activity so that results can update its views and alerts on the UI thread.
     */
    private LoginActivity activity;
    String username;
    String password;
    String product;

    public LoginActivity$LoginTask(LoginActivity activity) {
	this.activity = activity;
    }

    @Override
    protected void onPreExecute (){
	// This progress alert is dismissed via goToDashboard on success. Otherwise a result alert
	// replaces it.
	AlertDialogFactory.getIntance().createProgressAlert(activity,
		    activity.languageService.get(Str.LAN_LOGGING_IN)).show();
    }

    @Override
    protected ResultCode doInBackground(String... params) {
	ResultCode resultCode;
	LoginProgressCallback callback = new LoginProgressCallback(this);
	try {
	    String username = params[0];
	    String password = params[1];
	    // The product name is fixed for this build of the app.
	    resultCode = loginService.login(username, password, activity.appVersion, callback, "englishtown");
	} catch (Exception e) {
	    // Any failure inside login becomes UNKNOWN_ERROR, which the default branch reports as a
	    // try-later message.
	    e.printStackTrace();
	    resultCode = ResultCode.UNKNOWN_ERROR;
	}

	return resultCode;
    }

    @Override
    protected void onCancelled()
    {
	super.onCancelled();
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {

	if (resultCode == ResultCode.OK) {

			activity.goToDashboard();
		}
	else
	{
	    switch (resultCode)
	    {
		case INVALID_ACCOUNT:
		    String title = activity.languageService.get(Str.LAN_LOGIN_FAILED);
		    String msg = activity.languageService.get(Str.LAN_LOGIN_CHANGE_DETAILS);
		    activity.showAlertWithDismissListener(title, msg);
		break;
		case UNKNOWN_HOST:
		    String title2 = activity.languageService.get(Str.LAN_LOGIN_FAILED);
		    // The same host error is reported as offline or as try later, depending on
		    // connectivity at that moment.
		    String msg2 = activity.connectivityService.isAppOnline() ?
				    activity.languageService.get(Str.LAN_LOGIN_TRY_LATER) :
				    activity.languageService.get(Str.LAN_YOU_ARE_OFFLINE);
		    activity.showAlert(title2, msg2);
		break;
		case BOOTSTRAP_STARTUP_NOT_ENABLED:
		    String bootStrapDisabledTitle = username;
		    String bootStrapDisabledMsg = password;

		    activity.showAlert(bootStrapDisabledTitle, bootStrapDisabledMsg);
		break;
		case BOOTSTRAP_STARTUP_WRONG_PRODUCT:
		    String title1 = username;
		    String productName = password;
		    activity.showOkCancelAlert(title1, productName, product);
		break;
		default:
		    String title3 = activity.languageService.get(Str.LAN_LOGIN_FAILED);
		    String msg3 = activity.languageService.get(Str.LAN_LOGIN_TRY_LATER);
		    activity.showAlert(title3, msg3);
		break;
	    }

	    // Controls are restored only on failure. On success the activity finishes instead.
	    activity.loginButton.setEnabled(true);
            activity.autoLoginButton.setEnabled(true);
	    activity.loginProgress.setVisibility(View.INVISIBLE);
	}
    }

    // Lets LoginProgressCallback publish the login progress
    void onLoginProgress(int progress) {
	publishProgress(progress);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
	// Only the first value of each progress batch is shown.
	activity.loginProgress.setProgress(progress[0]);
    }
}
