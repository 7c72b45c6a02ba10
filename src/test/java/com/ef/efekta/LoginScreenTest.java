/*
 * Drives the real login screen under Robolectric while a test server answers its requests, and
 * checks what a user would see: the login button's state, the latest dialog's title and text,
 * which activity starts next and whether the screen finishes. Background work is awaited by
 * polling with waitFor on a visible sign, most often the login button being enabled again.
 * Expected texts are looked up through the language service, so they follow the selected language.
 * Tests that need other server answers first rewrite settings.json in the server's data folder
 * with edit. restartApp reruns the application's start on the kept data, and canOpen makes view
 * intents for a URL resolvable.
 */
package com.ef.efekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ef.efekta.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.language.LanguageDescription;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.LifecycleActions;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The login screen's jobs against the stand-in server: log in, stay logged in, the language menu,
 * forgot password, a refused start-up and the forced update.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends AgainstStandIn {

    @Test
    public void loginNeedsBothFieldsAndEnterInThePasswordLogsIn() {
        LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
        // The button is enabled only while both fields hold text: it stays off with just a
        // username, turns on once the password is typed, and turns off again when the username is
        // cleared.
        assertFalse(activity.loginButton.isEnabled());
        activity.usernameInput.setText("anna");
        assertFalse(activity.loginButton.isEnabled());
        activity.passwordInput.setText("anna-pass");
        assertTrue(activity.loginButton.isEnabled());
        activity.usernameInput.setText("");
        assertFalse(activity.loginButton.isEnabled());
        activity.usernameInput.setText("anna");

        // Enter is sent as a down and an up event on the password field and the button is never
        // clicked, so here the login is started by the field's key handling.
        activity.passwordInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.passwordInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Taken right after Enter, before the server can answer, the latest dialog is the progress
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(string(Str.LAN_LOGGING_IN), text(progress, R.id.txtAlertTitle));

        // Peeking leaves the intent queued, so the next call still returns it; the call after that
        // returning null shows that exactly one activity was started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A successful login finishes the screen and also closes the progress dialog.
        assertTrue(activity.isFinishing());
        assertFalse(progress.isShowing());
    }

    @Test
    public void withNothingListeningTheAlertSaysTryLaterOrOffline() {
        LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
        // With the server stopped the request cannot connect, and the alert asks to try again
        // later.
        server.stop();
        login(activity, "anna", "anna-pass");
        // The login button coming back on marks the end of the attempt, so the alert is checked
        // only after it.
        waitFor(() -> activity.loginButton.isEnabled());
        assertAlert(Str.LAN_LOGIN_FAILED, Str.LAN_LOGIN_TRY_LATER);

        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same failed login is reported as offline, so the alert's text
        // depends on the network state and not only on the failed request.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.loginButton.performClick();
        waitFor(() -> activity.loginButton.isEnabled());
        assertAlert(Str.LAN_LOGIN_FAILED, Str.LAN_YOU_ARE_OFFLINE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoginIsKeptForTheNextStartUntilLogout() {
        // Completes a login that reaches the dashboard; this login is what the next start keeps.
        StandIn.loginToDashboard("anna", "anna-pass");
        restartApp();
        // A fresh login screen after the restart forwards straight to the dashboard and finishes
        // itself, with nothing typed.
        LoginActivity_ again = Robolectric.setupActivity(LoginActivity_.class);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(DashboardActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());

        // The dashboard is built from the intent the login screen sent, so it starts with what
        // that intent carries.
        DashboardActivity_ dashboard = Robolectric.buildActivity(DashboardActivity_.class, next).setup().get();
        // The logout button appears only after the dashboard has set up its views, so the test
        // waits for it before clicking.
        waitFor(() -> dashboard.findViewById(R.id.logoutButton) != null);
        dashboard.findViewById(R.id.logoutButton).performClick();
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        LoginActivity_ loggedOut = Robolectric.buildActivity(LoginActivity_.class, login).setup().get();
        // After logout the username stays in the field, while the login screen no longer forwards
        // anywhere.
        assertEquals("anna", loggedOut.usernameInput.getText().toString());
        assertNull(shadowOf(loggedOut).getNextStartedActivity());

        // A second restart shows that the logout is kept as well: the screen stays, with the
        // username filled in.
        restartApp();
        LoginActivity_ nextStart = Robolectric.setupActivity(LoginActivity_.class);
        assertEquals("anna", nextStart.usernameInput.getText().toString());
        assertNull(shadowOf(nextStart).getNextStartedActivity());
    }

    @Test
    public void aPickedLanguageChangesTheTextsAndIsKeptForTheNextStart() {
        LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
        activity.findViewById(R.id.btnLanguage).performClick();
        ListView list = activity.findViewById(R.id.listLanguage);
        assertEquals(View.VISIBLE, list.getVisibility());
        ListAdapter languages = list.getAdapter();
        // The menu has one row for each language the language service offers.
        assertEquals(ServiceProvider.getLanguageService().getAvailableLanguages().size(), languages.getCount());
        // The German row is found by its English name, since no order is assumed; the loop has no
        // bound and relies on German being offered.
        int german = 0;
        while (!"German".equals(((LanguageDescription) languages.getItem(german)).getEnglishName())) {
            german++;
        }
        // A row shows the language's own name rather than its English one.
        assertEquals("Deutsch", ((TextView) languages.getView(german, null, list)).getText().toString());

        list.performItemClick(languages.getView(german, null, list), german, languages.getItemId(german));
        // The texts switch at once; only the list's hiding is delayed and needs the wait below.
        assertEquals("Anmelden", activity.loginButton.getText().toString());
        assertEquals("Deutsch", activity.languageButtonText.getText().toString());
        waitFor(() -> list.getVisibility() == View.GONE);

        // After a restart the screen comes up in German, so the choice is stored and not only held
        // in memory.
        restartApp();
        LoginActivity_ nextStart = Robolectric.setupActivity(LoginActivity_.class);
        assertEquals("Anmelden", nextStart.loginButton.getText().toString());
        assertEquals("Deutsch", nextStart.languageButtonText.getText().toString());
    }

    @Test
    public void forgotPasswordTellsKnownFromUnknownAndCancelHidesTheForm() {
        LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
        View form = activity.findViewById(R.id.forgotPasswordGroup);
        // A username typed before the form opens is copied into the form's email-or-username
        // field.
        activity.usernameInput.setText("ben");
        activity.findViewById(R.id.forgotPasswordButton).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        EditText email = activity.findViewById(R.id.forgotPasswordEmailOrUsername);
        assertEquals("ben", email.getText().toString());

        // A known username gives the success text; the unknown address below gives the failure
        // text under the same title.
        activity.findViewById(R.id.forgotPasswordSendButton).performClick();
        waitForAlertText(Str.LAN_FORGOTTEN_PASSWORD_RECOVERY_OK);
        assertAlert(Str.LAN_FORGOTTEN_PASSWORD_TITLE, Str.LAN_FORGOTTEN_PASSWORD_RECOVERY_OK);

        email.setText("nobody@example.org");
        activity.findViewById(R.id.forgotPasswordSendButton).performClick();
        // waitForAlertText compares texts, so the earlier success alert, still the latest dialog
        // until the new one opens, does not end this wait.
        waitForAlertText(Str.LAN_FORGOTTEN_PASSWORD_RECOVERY_FAILED);
        assertAlert(Str.LAN_FORGOTTEN_PASSWORD_TITLE, Str.LAN_FORGOTTEN_PASSWORD_RECOVERY_FAILED);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        activity.findViewById(R.id.forgotPasswordCancelButton).performClick();
        waitFor(() -> form.getVisibility() == View.GONE);
        // Hiding the form brings the login group back to full opacity, checked with zero
        // tolerance.
        assertEquals(1f, activity.findViewById(R.id.loginGroup).getAlpha(), 0f);
    }

    @Test
    public void aRefusedStartUpShowsTheServersTextsAndAWrongProductOpensTheRightDownload() throws IOException {
        // Turns the start-up off and gives it a title and a message; edit fails the test if any
        // old text is missing from the file.
        edit("settings.json", "\"enableStartup\":true", "\"enableStartup\":false",
                "\"startupTitle\":\"\"", "\"startupTitle\":\"Closed\"",
                "\"startupMessage\":\"\"", "\"startupMessage\":\"Back soon\"");
        LoginActivity_ activity = Robolectric.setupActivity(LoginActivity_.class);
        login(activity, "anna", "anna-pass");
        waitFor(() -> activity.loginButton.isEnabled());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Closed", text(alert, R.id.txtAlertTitle));
        assertEquals("Back soon", text(alert, R.id.txtAlertText));
        // The refused start-up alert hides its OK button, and the screen neither finishes nor
        // starts another activity.
        assertEquals(View.GONE, alert.findViewById(R.id.btnOk).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // With errorCode set to 105 the same start-up alert shows its OK button, which opens the
        // download address.
        edit("settings.json", "\"errorCode\":0", "\"errorCode\":105");
        // The address is built from the running server's host name; canOpen makes a view intent
        // for exactly this address resolvable.
        String download = "http://" + server.getHostname() + "/app/download";
        canOpen(download);
        activity.loginButton.performClick();
        waitFor(() -> activity.loginButton.isEnabled());
        alert = ShadowDialog.getLatestDialog();
        assertEquals("Closed", text(alert, R.id.txtAlertTitle));
        // OK closes the alert and starts a view intent with the download address, while the login
        // screen stays open.
        alert.findViewById(R.id.btnOk).performClick();
        assertFalse(alert.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(download, opened.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aMinimumVersionAboveTheAppsForcesTheUpdate() throws IOException {
        // A minimum of 1.0 forces nothing, while the 1.0.1 set below forces the update, so the
        // app's version passes the first minimum and fails the second.
        edit("settings.json", "\"minAppVersion\":\"0\"", "\"minAppVersion\":\"1.0\"");
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class).setup();
        LoginActivity_ activity = controller.get();
        // Waits until the settings have been loaded and then for the lock below, so the null check
        // runs after the first version check.
        waitFor(() -> ServiceProvider.getAppStorage().getSettings() != null);
        synchronized (LifecycleActions.class) {
            // the resume actions hold this lock until they are done
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        edit("settings.json", "\"minAppVersion\":\"1.0\"", "\"minAppVersion\":\"1.0.1\"");
        // Zeroing the last check time makes the earlier check old, so the pause and resume below
        // check the settings again.
        ServiceProvider.getAppStorage().setLastSettingsCheckTimeMillis(0);
        controller.pause().resume();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppMustUpdateActivity_.class.getName(), next.getComponent().getClassName());

        String newApp = "http://" + server.getHostname() + "/app/download";
        canOpen(newApp);
        // Builds the update screen from the intent it was started with.
        AppMustUpdateActivity_ update = Robolectric.buildActivity(AppMustUpdateActivity_.class, next).setup().get();
        assertEquals(string(Str.LAN_FORCED_UPDATE),
                ((TextView) update.findViewById(R.id.appMustUpdateText)).getText().toString());
        update.findViewById(R.id.tile).performClick();
        Intent opened = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(newApp, opened.getDataString());
        // Back moves the whole task to the background instead of finishing the update screen, so
        // the app cannot be re-entered past it.
        update.onBackPressed();
        assertTrue(shadowOf(update).isTaskMovedToBack());
        assertFalse(update.isFinishing());
    }

    /** Starts the app's process again on the data it has kept. */
    private static void restartApp() {
        // None of the ended app's background work runs on in the restarted one.
        StandIn.waitForBackgroundWork();
        // Calls the application's onCreate again on the existing files and preferences, so
        // start-up reads what the previous run kept; activities already created are left as they
        // are.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Lets an installed app open the url, as a browser or store would. */
    private static void canOpen(String url) {
        // A package-manager entry for an invented browser activity; registered for a view intent
        // with this exact URL, it lets such an intent resolve.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /** Replaces texts in a file of the stand-in's data copy, in pairs of old and new. */
    private void edit(String file, String... oldAndNew) throws IOException {
        // data is the server's data folder; the file is read whole as UTF-8.
        Path path = data.toPath().resolve(file);
        String text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        // Arguments come in pairs, old then new, so their count must be even; every occurrence of
        // each old text is replaced, pair by pair in order.
        for (int i = 0; i < oldAndNew.length; i += 2) {
            // The message is the old text itself, so a failure names what was missing, and the
            // file is not written.
            assertTrue(oldAndNew[i], text.contains(oldAndNew[i]));
            text = text.replace(oldAndNew[i], oldAndNew[i + 1]);
        }
        Files.write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void login(LoginActivity_ activity, String username, String password) {
        activity.usernameInput.setText(username);
        activity.passwordInput.setText(password);
        // performClick returns true when a click listener took the click, so this asserts the
        // button has one.
        assertTrue(activity.loginButton.performClick());
    }

    private static void waitForAlertText(Str text) {
        // Polls until the latest dialog shows this text; a dialog showing any other text does not
        // end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && string(text).equals(text(ShadowDialog.getLatestDialog(), R.id.txtAlertText)));
    }

    private static void assertAlert(Str title, Str text) {
        // Only the latest dialog is checked, and it must still be showing.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(string(title), text(alert, R.id.txtAlertTitle));
        assertEquals(string(text), text(alert, R.id.txtAlertText));
    }

    private static String string(Str text) {
        // Looks the text up in the currently selected language.
        LanguageService languages = ServiceProvider.getLanguageService();
        return languages.get(text);
    }

    private static String text(Dialog dialog, int id) {
        // An id that is not in the dialog gives a null view and so a NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
