package com.ef.efekta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.language.LanguageDescription;
import com.ef.efekta.model.Course;
import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.services.ConnectivityService;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.LifecycleActions;
import com.ef.efekta.services.LoginService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.StudySession;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.util.AppVersionValidator;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.widget.AlertDialogFactory;
import com.google.analytics.tracking.android.EasyTracker;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ItemClick;
import com.googlecode.androidannotations.annotations.ViewById;

/**
 * Activity where the user logs in.
 *
 */
@EActivity(R.layout.login)
public class LoginActivity extends Activity {

	protected final static String TAG = LoginActivity.class.getName();

	@ViewById ListView languageList;
	@ViewById TextView languageButtonText;
	@ViewById ImageView plusIcon;
	@ViewById View buttonListDivider;
	@ViewById TextView forgotPasswordButton;
	@ViewById View forgotPasswordGroup;
	@ViewById View loginGroup;
	@ViewById TextView forgotPasswordSendButton;
	@ViewById TextView forgotPasswordCancelButton;
	@ViewById TextView forgotPasswordTitle;
	@ViewById TextView forgotPasswordDescription;
	@ViewById EditText forgotPasswordEmail;

	EditText usernameInput;
	EditText passwordInput;
	Button loginButton;
	Button autoLoginButton;
    private ListView accountList;
    ProgressBar loginProgress;
	ConnectivityService connectivityService;
	LanguageService languageService;
	String appVersion;

    /**
     * Credentials offered only by the debug account menu; the array order is the adapter order, so
     * onAccountSelected can index it directly.
     */
    private final TestAccount[] testAccounts = {
        new TestAccount(this, "mauto", "<test-password>"),
        new TestAccount(this, "auat2", "<test-password>")
    };

    // ==============================================================

	/**
	 * Opens the given url in an installed app that can handle it
	 */
	void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// startActivity throws when no activity can handle the intent, so the request is dropped
		// and logged instead.
		if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
			startActivity(intent);
		} else {
			EFLogger.d(TAG, "No receiver installed. Will ignore request to start activity for url " + url);
		}
	}

	/**
	 * Shows an alert whose dismissal is handled by the activity
	 */
	void showAlertWithDismissListener(String title, String message) {
		Dialog dialog = AlertDialogFactory.getIntance().createAlert(this, title, message);
		// Unlike showAlert, dismissing this alert hands control to LoginAlertDismissListener.
		dialog.setOnDismissListener(new LoginAlertDismissListener(this));
		dialog.show();
	}

	/**
	 * Shows an ok/cancel alert whose OK opens the given download URL
	 */
	void showOkCancelAlert(String title, String message, String downloadUrl) {
		Dialog dialog = AlertDialogFactory.getIntance().createOkCancelAlert(this, title, message, new OkCancelListener(this, downloadUrl));
		// Cleared so that dismissing this alert does not run a dismiss listener left from earlier
		// use of the dialog.
		dialog.setOnDismissListener(null);
		dialog.show();
	}

	/**
	 * Shows a plain alert
	 */
	void showAlert(String title, String message) {
		Dialog dialog = AlertDialogFactory.getIntance().createAlert(this, title, message);
		// Cleared so that dismissing a plain alert does not run a dismiss listener left from
		// earlier use of the dialog.
		dialog.setOnDismissListener(null);
		dialog.show();
	}

    /**
     * Lifecycle method. Initialization
     * @param savedInstanceState Saved instance state
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectivityService = ServiceProvider.getConnectivityService();
		languageService = ServiceProvider.getLanguageService();

		// Get the current app version
		appVersion = AppVersionValidator.getAppVersion(this);
		EFLogger.d(TAG, "AppVersion is " + appVersion);
	}

	/**
	 * Lifecycle method. Check if user is already logged in and then start the Dashboard
	 * activity. Otherwise put the previous logged in username in the user name field.
	 */
    @Override
    protected void onResume() {
		super.onResume();

		AppStorage appStorage = ServiceProvider.getAppStorage();
		StudySession studySession = ServiceProvider.getLoginService().getStudySession();

		// A session without both a school context and an active course counts as not logged in. It
		// falls through to resume() without prefilling the username.
		if(studySession != null){
			UserStorageReader storageReader = studySession.getUserStorageReader();
			SchoolContext schoolContext = storageReader.getSchoolContext();
			Course activeCourse = storageReader.getActiveCourse();
			if(schoolContext != null && activeCourse != null) {
				EFLogger.d(TAG, "User already logged in");
				goToDashboard();
				return;
			}
		} else if (usernameInput.getText().toString().matches("")){
			AppStorage.User user = appStorage.getCurrentUser();
			usernameInput.setText(user.getUsername());
		}

        // Runs the app resume actions off the UI thread. resume() is @Background.
        resume();
    }

    @Background
    void resume() {
        LifecycleActions.performAppResumeActions(this);
    }

	private void updateTexts() {
		// Called again after every language change, so every visible label must be set here.
		usernameInput.setHint(languageService.get(Str.LAN_USERNAME));
		passwordInput.setHint(languageService.get(Str.LAN_PASSWORD));
		loginButton.setText(languageService.get(Str.LAN_LOGINBUTTON));
		languageButtonText.setText(languageService.getSelectedLanguage().getLocalName());
		forgotPasswordSendButton.setText(languageService.get(Str.LAN_FORGOTPASSWORD_SEND));
		forgotPasswordCancelButton.setText(languageService.get(Str.LAN_CANCEL));
		forgotPasswordEmail.setHint(languageService.get(Str.LAN_FORGOTPASSWORD_PLACEHOLDER));
		forgotPasswordTitle.setText(languageService.get(Str.LAN_FORGOTPASSWORD));
		forgotPasswordDescription.setText(languageService.get(Str.LAN_FORGOTPASSWORD_INFO));
	}

    /**
     * Init components and event listeners
     */
	@AfterViews
	final void initViews(){
		// Init components
		usernameInput = (EditText) findViewById(R.id.txtUname);
		// These views have no @ViewById field, so they are looked up by id here.
		passwordInput = (EditText) findViewById(R.id.txtPwd);
		loginButton = (Button) findViewById(R.id.btnLogin);
		autoLoginButton = (Button) findViewById(R.id.btnAutoLogin);
        accountList = (ListView) findViewById(R.id.listAccount);
		loginProgress = (ProgressBar) findViewById(R.id.loginProgressBar);
		// Set progress to invisible
		loginProgress.setVisibility(View.INVISIBLE);

		LoginClickListener loginClickListener = new LoginClickListener(this);
		loginButton.setOnClickListener(loginClickListener);

		LoginToggleMenuClick toggleMenuClick = new LoginToggleMenuClick(this);
		autoLoginButton.setOnClickListener(toggleMenuClick);

        passwordInput.setOnKeyListener(new LoginKeyListener(this));

		// Login starts disabled. The username and password text watchers decide when to enable it.
		loginButton.setEnabled(false);

		// Automation/debug helper
		autoLoginButton.setText("T");
		// The test login button and the account menu behind it exist only in debug builds.
		if (EfektaApplication.isDebug()) {
			autoLoginButton.setVisibility(View.VISIBLE);
		} else {
			autoLoginButton.setVisibility(View.GONE);
		}

		updateTexts();

		// Registered after updateTexts() so the listeners do not fire while the hints and texts
		// are being set.
		forgotPasswordEmail.setOnKeyListener(new ForgotPasswordKeyListener(this));
		usernameInput.addTextChangedListener(new UsernameTextWatcher(this));
		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
	}

	/**
	 * Called when the user clicks on the language select button
	 */
	@Click
	final void toggleLanguageMenu()
	{
		if (languageList.getVisibility() == View.GONE)
		{
			// Put the list above the screen
			languageList.setVisibility(View.VISIBLE);
			// Starts 500 dp above its final place so the animation slides it down into view.
			languageList.setTranslationY(-Utils.dpToPixels(this, 500));
			// Animate the list down
			languageList.animate().translationY(0).setListener(null);
			// Rotate the close icon
			plusIcon.animate().rotation(-45);
			// Show the divider on the language button, goes from gone to visible
			buttonListDivider.animate().alpha(1);

			// Get the language to show in list
			List<LanguageDescription> localizedLanguages = languageService.getAvailableLanguages();
			// Create an adapter that show the language list
			ArrayAdapter<LanguageDescription> adapter = new ArrayAdapter<LanguageDescription>(
					this, R.layout.login_lang_menu_item, localizedLanguages);
			// Adapter rebuilt on each opening, so the list always shows the current set of
			// available languages.
			languageList.setAdapter(adapter);
		}
		else {
			// Animate the list up
			languageList.animate()
					// Animate it above the screen
					.translationY(-Utils.dpToPixels(this, 500))
					// And then set it to gone, so we added it again the next time it's clicked
					.setListener(new LanguageMenuHideListener(this));
			// Hide the divider on the menu button, goes from visible to gone
			buttonListDivider.animate().alpha(0);
			// Rotate the close icon
			plusIcon.animate().rotation(0);
		}
	}

    /**
     * When the user selects a language change the language
     *
     * @param idx the language index in the list
     */
    @ItemClick(R.id.listLanguage)
	final void onLanguageSelected(int idx)
	{
		// The position is mapped through the list's adapter. The item is a LanguageDescription
		// supplied by toggleLanguageMenu.
		LanguageDescription language = (LanguageDescription)languageList.getItemAtPosition(idx);
		// The language is changed by its English name, not by its local display name.
		languageService.changeLanguage(language.getEnglishName());
		updateTexts();
		// The menu is open when an item can be clicked, so toggling closes it.
		toggleLanguageMenu();
	}

	/**
	 * Start the dashboard activity
	 */
	final void goToDashboard() {
		// The adapter kept from a logged-out user is replaced by the one of this user's course.
		CourseUiProxy.getInstance().prepareAdapterAfterLogin();
		Intent intent = new Intent(this, DashboardActivity_.class);
		startActivity(intent);
		// Any open alert is dismissed before finish(), so no dialog outlives the activity's
		// window.
		AlertDialogFactory.getIntance().dismissAlert();
		finish();
	}

	/**
	 * Hides the keyboard and tries to perform the login by starting the AsyncTask
	 */
	final void attemptLogin() {
		// Hides the keyboard
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (keyboard.isActive()) {
			keyboard.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}
		// Both buttons are disabled to block a second login while one runs. LoginTask enables them
		// again only on failure.
		loginButton.setEnabled(false);
        autoLoginButton.setEnabled(false);
		loginProgress.setProgress(0);

		new LoginTask(this).execute(
				usernameInput.getText().toString(),
				passwordInput.getText().toString());
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Releases drawable references of the whole view tree when the activity is destroyed.
		Utils.unBindDrawables(findViewById(R.id.root_view));
	}

	// ==============================================================

	/**
	 * The user clicked on the question mark. Show the forgot password area
	 */
	@Click
	final void showForgotPassword() {
		forgotPasswordGroup.setVisibility(View.VISIBLE);
		forgotPasswordGroup.animate().alpha(1);
		loginGroup.animate().alpha(0);
		// Copies the username into the email field as a starting value, but never overwrites it
		// with an empty one.
		if (usernameInput.getText().length() != 0) {
			forgotPasswordEmail.setText(usernameInput.getText().toString());
		}
	}

	/**
	 * The send button is clicked
	 */
	@Click
	final void sendForgotPassword() {
		EFLogger.d(TAG, "forgotPasswordSendButton");
		// An empty email or username field makes the send button do nothing.
		if (forgotPasswordEmail.getText().length() != 0) {
			Dialog sendProgress = AlertDialogFactory.getIntance()
					.createProgressAlert(this, languageService.get(Str.LAN_FORGOTTEN_PASSWORD_TITLE));
			sendProgress.show();
			new ForgotPasswordTask(this).execute();
		}
	}

	/**
	 * The cancel button was clicked
	 */
	@Click
	final void cancelForgotPassword() {
		// The listener completes the hide once the fade-out ends.
		forgotPasswordGroup.animate().alpha(0).setListener(new LoginHideAnimationListener(this));
		loginGroup.animate().alpha(1);
	}


	/**
	 * Shrinks the question mark button and continues the animation in its listener
	 */
	public void animateQuestionmark() {
		// The listener continues the animation once the shrink finishes.
		forgotPasswordButton.animate().scaleX(0.7f).scaleY(0.7f).setDuration(500).setListener(new LoginColorAnimationListener(this));
	}

	// ================= Google Analytics Section =================
	@Override protected void onStart()
	{
		super.onStart();
		// Start and stop reports are paired with onStart and onStop, so every visible period is
		// tracked.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

    // ============= Test account menu ================

    final void toggleAccountMenu()
    {
        // Same debug guard as the test button. In release builds the menu never opens.
        if (EfektaApplication.isDebug()) {
            if (accountList.getVisibility() == View.GONE)
            {
                accountList.setVisibility(View.VISIBLE);
                // Create an adapter that show the test account list
                ArrayAdapter<TestAccount> adapter = new ArrayAdapter<TestAccount>(
                        this, R.layout.login_lang_menu_item, testAccounts);
                accountList.setAdapter(adapter);
            } else {
                accountList.setVisibility(View.GONE);
            }
        }

    }

    @ItemClick(R.id.listAccount)
    final void onAccountSelected(int idx)
    {
        if (EfektaApplication.isDebug()) {
            // The adapter holds the testAccounts array itself, so idx indexes that array directly.
            TestAccount account = testAccounts[idx];
            usernameInput.setText(account.username, TextView.BufferType.EDITABLE);
            passwordInput.setText(account.password, TextView.BufferType.EDITABLE);

            toggleAccountMenu();
            // Fills both fields and logs in at once, without the user pressing the login button.
            attemptLogin();
        }
    }

	/**
	 * Task used for login.
	 *
	 */
	public static class LoginTask extends AsyncTask<String, Integer, ResultCode> {
	    // The service that performs the login
	    private LoginService loginService = ServiceProvider.getLoginService();
	    /**
	     * Holds the activity so that results can update its views and alerts on the UI thread.
	     */
	    private LoginActivity activity;
	    String startupTitle;
	    String startupMessage;
	    String downloadUrl;

	    public LoginTask(LoginActivity activity) {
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
			    String hostTitle = activity.languageService.get(Str.LAN_LOGIN_FAILED);
			    // The same host error is reported as offline or as try later, depending on
			    // connectivity at that moment.
			    String hostMsg = activity.connectivityService.isAppOnline() ?
					    activity.languageService.get(Str.LAN_LOGIN_TRY_LATER) :
					    activity.languageService.get(Str.LAN_YOU_ARE_OFFLINE);
			    activity.showAlert(hostTitle, hostMsg);
			break;
			case BOOTSTRAP_STARTUP_NOT_ENABLED:
			    String bootStrapDisabledTitle = startupTitle;
			    String bootStrapDisabledMsg = startupMessage;

			    activity.showAlert(bootStrapDisabledTitle, bootStrapDisabledMsg);
			break;
			case BOOTSTRAP_STARTUP_WRONG_PRODUCT:
			    String wrongProductTitle = startupTitle;
			    String wrongProductMsg = startupMessage;
			    activity.showOkCancelAlert(wrongProductTitle, wrongProductMsg, downloadUrl);
			break;
			default:
			    String failedTitle = activity.languageService.get(Str.LAN_LOGIN_FAILED);
			    String failedMsg = activity.languageService.get(Str.LAN_LOGIN_TRY_LATER);
			    activity.showAlert(failedTitle, failedMsg);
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
}
