/*
 * Opens the login screen fresh before each test and checks it against the test server: that the
 * first start unpacked the offline package and the speech files and chose English, and that a
 * wrong password ends in a failure alert with the buttons usable again.
 */
package com.ef.efekta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ef.efekta.StandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.util.LocalPathResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/** The app's start and the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AgainstStandIn {
    private LoginActivity_ activity;

    @Before
    public void setUp() throws IOException {
        // Created before every test, so each test starts after the app's first-start work and the
        // screen's resume.
        activity = Robolectric.setupActivity(LoginActivity_.class);
    }

    @Test
    public void firstStartUnpacksTheAssetsAndShowsTheLoginScreenInEnglish() {
        File offline = new File(LocalPathResolver.getOfflinePackageDir());
        assertTrue(new File(offline, "app/index.html").isFile());
        // A dictionary file of the speech models, unpacked under the directory getAsrHMMDir
        // returns.
        assertTrue(new File(LocalPathResolver.getAsrHMMDir(), "hub4wsj_sc_8k/cmu07a.ef.dic").isFile());
        LanguageService languages = ServiceProvider.getLanguageService();
        assertEquals("English", languages.getSelectedLanguage().getEnglishName());
        assertTrue(languages.getAvailableLanguages().size() > 1);

        // The literal and the language service's text must agree, so English is both selected and
        // shown.
        assertEquals("Log in", text(R.id.btnLogin));
        assertEquals(languages.get(Str.LAN_LOGINBUTTON), text(R.id.btnLogin));
        assertEquals("English", text(R.id.languageButtonText));
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndEnablesTheButtonsAgain() {
        login("anna", "wrong");

        // Waits for a dialog and for the login button being enabled again, which together mark the
        // end of the attempt.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && activity.loginButton.isEnabled());
        Dialog alert = ShadowDialog.getLatestDialog();
        LanguageService languages = ServiceProvider.getLanguageService();
        assertEquals(languages.get(Str.LAN_LOGIN_FAILED), ((TextView) alert.findViewById(R.id.txtAlertTitle)).getText().toString());
        assertEquals(languages.get(Str.LAN_LOGIN_CHANGE_DETAILS), ((TextView) alert.findViewById(R.id.txtAlertText)).getText().toString());
        // autoLoginButton is enabled again too.
        assertTrue(activity.autoLoginButton.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /**
     * Finds the fields and the button by id instead of through the activity's fields.
     */
    private void login(String username, String password) {
        ((EditText) activity.findViewById(R.id.txtUname)).setText(username);
        ((EditText) activity.findViewById(R.id.txtPwd)).setText(password);
        assertTrue(activity.findViewById(R.id.btnLogin).performClick());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
