/*
 * Logs the test user in through to the dashboard, opens the settings panel with the cog and works
 * its pages: profile and cellular-data switch, About, logout, the language page and the reset
 * page. Fragment changes are applied by running the main looper with idle, while background work
 * is awaited with waitFor. Tracking is checked with regular expressions against tracked, which
 * joins the events still held in preferences with those the server wrote to state/events.json. One
 * test holds the language service's lock to catch a language change midway, and waitUntilBlocked
 * finds the blocked thread by its stack.
 */
package com.ef.efekta;

import static com.ef.efekta.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.model.Course;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.util.LocalPathResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The settings panel, its language page, About and Reset, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AgainstStandIn {

    @Test
    public void cogShowsTheUserCellularDataFlipsAboutShowsTheAppAndLogoutEndsTheSession() throws Exception {
        DashboardActivity_ dashboard = openSettings();
        LanguageService languages = ServiceProvider.getLanguageService();
        View panel = dashboard.findViewById(R.id.settingsFragmentContainer);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("anna", text(panel, R.id.userNameTextView));
        assertEquals("General English", text(panel, R.id.courseTitleTextView));
        assertEquals("Beginner", text(panel, R.id.levelTitleTextView));
        assertEquals(languages.get(Str.LAN_LOGOUT), text(panel, R.id.logoutButton));

        AppStorage appStorage = ServiceProvider.getAppStorage();
        boolean before = appStorage.isUseCellularDataSettingEnable();
        View checkbox = panel.findViewById(R.id.networkTrafficProtectCheckboxButton);
        // The checkbox background's level shows the setting, 1 for on and 0 for off; a click on
        // the row flips both.
        assertEquals(before ? 1 : 0, checkbox.getBackground().getLevel());
        assertTrue(panel.findViewById(R.id.networkTrafficProtectItem).performClick());
        assertEquals(!before, appStorage.isUseCellularDataSettingEnable());
        assertEquals(before ? 0 : 1, checkbox.getBackground().getLevel());

        assertTrue(panel.findViewById(R.id.aboutButton).performClick());
        // Runs the queued fragment transaction so the About page is showing.
        idle();
        Context app = dashboard.getApplicationContext();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(languages.get(Str.LAN_SETTINGS_ABOUT), text(panel, R.id.backTextView));
        // The version line is the app name, " V" and the package's versionName.
        assertEquals(app.getString(R.string.app_name) + " V" + version, text(panel, R.id.aboutAppVersionTextView));
        assertEquals(app.getString(R.string.settings_legal_info), text(panel, R.id.aboutText));
        assertTrue(panel.findViewById(R.id.backTextView).performClick());
        idle();

        assertTrue(panel.findViewById(R.id.logoutButton).performClick());
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        // Logout starts the login screen with FLAG_ACTIVITY_CLEAR_TOP and finishes the dashboard.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(dashboard.isFinishing());
        assertFalse(appStorage.getCurrentUser().isLoggedIn());
        // The preferences file named after the user is emptied.
        assertTrue(app.getSharedPreferences("anna", Context.MODE_PRIVATE).getAll().isEmpty());
        // (?s) lets the dot cross line ends; [,}] after the 4 makes eType exactly 4, so 40 would
        // not match.
        assertTrue(tracked(app).matches("(?s).*\"eType\":4[,}].*"));
    }

    @Test
    public void pickingGermanLoadsTheCourseInGermanAndChangesTheTextsOfflineKeepsIt() throws Exception {
        DashboardActivity_ dashboard = openSettings();
        View panel = dashboard.findViewById(R.id.settingsFragmentContainer);
        LanguageService languages = ServiceProvider.getLanguageService();
        ListView list = openLanguagePage(panel);
        assertEquals(2, list.getCount());
        assertEquals("English", row(list, 0).getText().toString());
        // Rows show each language in its own name; the selected row has the settings colour, the
        // other no colour drawable.
        assertEquals("Deutsch", row(list, 1).getText().toString());
        int selected = dashboard.getResources().getColor(R.color.settingsSelectedColor);
        assertEquals(selected, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        assertFalse(row(list, 1).getBackground() instanceof ColorDrawable);

        // Picking German closes the panel and reloads the active course, whose names come back in
        // German.
        list.performItemClick(row(list, 1), 1, 1);
        waitFor(() -> panel.getVisibility() != View.VISIBLE);
        assertEquals("German", languages.getSelectedLanguage().getEnglishName());
        assertEquals("Abmelden", languages.get(Str.LAN_LOGOUT));
        Course course = ServiceProvider.getLoginService().getStudySession().getUserStorageReader().getActiveCourse();
        assertEquals("Allgemeines Englisch", course.getCourseName());
        assertEquals("Hallo!", course.getCurrentLevel().getUnits()[0].get().getUnitName());
        assertEquals("Weiterlernen", text(dashboard.getWindow().getDecorView(), R.id.continueText));
        // The settings fragment stays in its container and now shows German texts.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.settingsFragmentContainer) instanceof SettingsFragment_);
        assertEquals("Abmelden", text(panel, R.id.logoutButton));
        assertEquals("Allgemeines Englisch", text(panel, R.id.courseTitleTextView));
        // eType 5 and eData "de" must sit inside one pair of braces, with no closing brace between
        // them.
        assertTrue(tracked(dashboard).matches("(?s).*\\{[^}]*\"eType\":5[^}]*\"eData\":\"de\".*"));

        // With the server stopped, picking English fails with the offline alert and German stays
        // selected.
        server.stop();
        assertTrue(dashboard.findViewById(R.id.settingsButton).performClick());
        idle();
        ListView again = openLanguagePage(panel);
        again.performItemClick(row(again, 0), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(languages.get(Str.LAN_POPUP_DEFAULT_TITLE), text(alert.getWindow().getDecorView(), R.id.txtAlertTitle));
        assertEquals(languages.get(Str.LAN_YOU_ARE_OFFLINE), text(alert.getWindow().getDecorView(), R.id.txtAlertText));
        assertEquals("German", languages.getSelectedLanguage().getEnglishName());
        assertEquals("Abmelden", languages.get(Str.LAN_LOGOUT));
        // The loading cover and the panel's progress view are hidden again after the failure.
        waitFor(() -> dashboard.findViewById(R.id.loadingCover).getVisibility() == View.GONE);
        assertEquals(View.GONE, panel.findViewById(R.id.progressDialog).getVisibility());
    }

    @Test
    public void backRightAfterPickingALanguageStillLiftsTheCoverWhenTheChangeEnds() throws Exception {
        DashboardActivity_ dashboard = openSettings();
        ListView list = openLanguagePage(dashboard.findViewById(R.id.settingsFragmentContainer));
        Fragment page = dashboard.getSupportFragmentManager().findFragmentById(R.id.settingsFragmentContainer);
        LanguageService languages = ServiceProvider.getLanguageService();
        // The change waits for the language service, held here, after it has told the dashboard
        // it starts; meanwhile Back closes the settings and with them the language page.
        synchronized (languages) {
            list.performItemClick(row(list, 1), 1, 1);
            // Back is pressed only once the change thread sits blocked in
            // changeLanguageInBackground.
            waitUntilBlocked("changeLanguageInBackground");
            dashboard.onBackPressed();
            // Runs main-looper tasks due within a second, so Back's effects are applied.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The overlay stays while the change is held, though the page that started it is gone.
            assertEquals(View.VISIBLE, dashboard.languageChangeOverlay.getVisibility());
            assertFalse(page.isAdded());
        }
        // With the lock released the change finishes in the background; idling the main looper
        // then runs its result on the UI.
        StandIn.waitForBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("German", languages.getSelectedLanguage().getEnglishName());
        assertEquals(View.GONE, dashboard.languageChangeOverlay.getVisibility());
    }

    @Test
    public void resetConfirmDeletesTheAppsDataAndEndsTheProcess() throws Exception {
        DashboardActivity_ dashboard = openSettings();
        View panel = dashboard.findViewById(R.id.settingsFragmentContainer);
        dashboard.getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingsFragmentContainer, new AppResetFragment_()).addToBackStack(null).commit();
        idle();
        LanguageService languages = ServiceProvider.getLanguageService();
        assertEquals(languages.get(Str.LAN_SETTINGS_RESET_APP_CONFIRMATION_CHECK_TEXT), text(panel, R.id.resetConfirmText));
        assertEquals(languages.get(Str.LAN_CONFIRM), text(panel, R.id.resetConfirmButton));
        // The unpacked offline package under the base directory and the app's data directory both
        // exist before the reset.
        File offline = new File(LocalPathResolver.getBaseDir());
        File dataDir = new File(dashboard.getApplicationInfo().dataDir);
        assertTrue(new File(offline, "offline-package/app/index.html").isFile());
        assertTrue(dataDir.isDirectory());

        assertTrue(panel.findViewById(R.id.resetConfirmButton).performClick());
        // ShadowProcess records the kill of the test's own process, which ends the reset.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(offline.exists());
        assertFalse(dataDir.exists());
        // The eType 6 event must be among those held or sent.
        assertTrue(tracked(dashboard).matches("(?s).*\"eType\":6[,}].*"));
    }

    private DashboardActivity_ openSettings() {
        DashboardActivity_ dashboard = StandIn.loginToDashboard("anna", "anna-pass");
        // Waits until the settings fragment is in its container with a view before the cog is
        // clicked.
        waitFor(() -> {
            Fragment settings = dashboard.getSupportFragmentManager().findFragmentById(R.id.settingsFragmentContainer);
            return settings != null && settings.getView() != null;
        });
        assertTrue(dashboard.findViewById(R.id.settingsButton).performClick());
        idle();
        return dashboard;
    }

    private static ListView openLanguagePage(View panel) {
        assertTrue(panel.findViewById(R.id.languageButton).performClick());
        idle();
        return (ListView) panel.findViewById(R.id.listLanguage);
    }

    private static TextView row(ListView list, int position) {
        // Builds a fresh row with no view to recycle, so it reflects the adapter's current state.
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    /** The tracking events the app holds and those it sent to the stand-in. */
    private String tracked(Context app) throws IOException {
        File sent = new File(data, "state/events.json");
        // values() prints as a list of the held strings, to which the server's file, if present,
        // is appended.
        return app.getSharedPreferences("track_service_sp_anna", Context.MODE_PRIVATE).getAll().values()
                + (sent.isFile() ? new String(Files.readAllBytes(sent.toPath()), StandardCharsets.UTF_8) : "");
    }

    /** Waits until a thread running the method waits for a lock. */
    private static void waitUntilBlocked(String method) throws InterruptedException {
        // Gives up after 60 seconds with a failed assertion.
        long end = System.currentTimeMillis() + 60000;
        // Any thread counts whose state is BLOCKED and whose stack has a frame with this method
        // name, in whatever class.
        while (Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().getState() == Thread.State.BLOCKED
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals(method)))) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Polls every 10 ms.
            Thread.sleep(10);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
