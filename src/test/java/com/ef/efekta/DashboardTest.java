/*
 * Drives the dashboard end to end: each test logs in through the real login screen, builds the
 * DashboardActivity_ from the intent that login starts, and waits until the course and level texts
 * are filled before asserting. Between steps, tests rewrite JSON files under data (access flags, a
 * copied second course, the minimum level). The dashboard then reloads, either through a
 * background-and-return cycle or a fresh login. The controller field carries the current
 * dashboard's lifecycle from login to the later helpers, so the tests destroy the first dashboard
 * before logging in again.
 */
package com.ef.efekta;

import static com.ef.efekta.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.uiadapter.CourseUiAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The dashboard after login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends AgainstStandIn {
    /**
     * Set by every login and used by backAfterBackground and the logout steps, so it refers to the
     * most recently built dashboard.
     */
    private ActivityController<DashboardActivity_> controller;

    @Test
    public void loginShowsTheCourseTheLevelAndTheCentreTile() {
        DashboardActivity_ dashboard = login("anna", "anna-pass");

        LanguageService languages = ServiceProvider.getLanguageService();
        assertEquals("General English", text(dashboard, R.id.changeCourseText));
        assertEquals("General English", dashboard.levelFragment.courseTitleText.getText().toString());
        // The level title is the localized LAN_LEVEL word, a space, then the level name.
        assertEquals(languages.get(Str.LAN_LEVEL) + " Beginner", dashboard.levelFragment.levelTitleText.getText().toString());
        assertEquals(languages.get(Str.LAN_CONTINUE_STUDYING), text(dashboard, R.id.continueText));
        assertEquals("Hello!", text(dashboard, R.id.unitText));
        // anna may take group classes only
        assertNotNull(dashboard.findViewById(R.id.glViewGroup));
        assertNull(dashboard.findViewById(R.id.plViewGroup));
    }

    @Test
    public void theOnlineClassPartFollowsTheCreditInfo() throws IOException {
        DashboardActivity_ dashboard = login("anna", "anna-pass");

        // Each access rewrite is followed by backAfterBackground, so the dashboard reloads before
        // the two tiles are checked.
        access(true, true);
        dashboard = backAfterBackground();
        assertNotNull(dashboard.findViewById(R.id.glViewGroup));
        assertNotNull(dashboard.findViewById(R.id.plViewGroup));

        access(false, true);
        dashboard = backAfterBackground();
        assertNull(dashboard.findViewById(R.id.glViewGroup));
        assertNotNull(dashboard.findViewById(R.id.plViewGroup));

        access(false, false);
        dashboard = backAfterBackground();
        assertNull(dashboard.findViewById(R.id.glViewGroup));
        assertNull(dashboard.findViewById(R.id.plViewGroup));
        // With both flags off, neither tile is built, but the course part still shows its unit.
        assertEquals("Hello!", text(dashboard, R.id.unitText));
    }

    @Test
    public void theNextUserAfterLogoutSeesTheirOwnCourse() {
        DashboardActivity_ dashboard = login("anna", "anna-pass");
        // The first dashboard is logged out and then destroyed through the controller before the
        // second login replaces the controller field.
        dashboard.findViewById(R.id.logoutButton).performClick();
        controller.pause().stop().destroy();

        dashboard = login("ben", "ben-pass");
        // These unit and level values differ from the first account's, so they show the dashboard
        // did not keep the previous user's course.
        assertEquals("Daily life", text(dashboard, R.id.unitText));
        assertEquals(ServiceProvider.getLanguageService().get(Str.LAN_LEVEL) + " Elementary",
                dashboard.levelFragment.levelTitleText.getText().toString());
    }

    @Test
    public void theCourseSelectorEnrolsInAnotherCourse() throws IOException {
        // secondCourse runs before login, so the course data the dashboard reads already includes
        // Business English.
        secondCourse();
        DashboardActivity_ dashboard = login("anna", "anna-pass");
        ListView courses = dashboard.findViewById(R.id.courseSelectorContainer);
        assertTrue(dashboard.findViewById(R.id.changeCourseButton).performClick());
        // The click posts work to the main looper; idling runs it, so the list is shown and its
        // rows exist before getChildAt reads them.
        idle();
        assertTrue(courses.isShown());
        assertEquals(2, courses.getCount());
        TextView general = (TextView) courses.getChildAt(0);
        TextView business = (TextView) courses.getChildAt(1);
        assertEquals("General English", general.getText().toString());
        assertEquals("Business English", business.getText().toString());
        // The enrolled course is drawn bold and the other plain.
        assertTrue(general.getTypeface().isBold());
        assertFalse(business.getTypeface().isBold());

        // Row 1 is the appended Business English. The wait condition checks levelFragment for null
        // before reading its title.
        assertTrue(courses.performItemClick(business, 1, courses.getItemIdAtPosition(1)));
        waitFor(() -> "Business English".equals(text(dashboard, R.id.changeCourseText))
                && dashboard.levelFragment != null && "Business English".equals(dashboard.levelFragment.courseTitleText.getText().toString()));
        ready(dashboard);
        // secondCourse prefixed every course id with 9, so 91101 is the copied course's form of id
        // 1101.
        assertTrue(new String(Files.readAllBytes(new File(data, "state/enrollments.json").toPath()), StandardCharsets.UTF_8)
                .contains("91101"));
        // Unlike the login test, this level title is expected as the bare name, without the
        // LAN_LEVEL prefix.
        assertEquals("Beginner", dashboard.levelFragment.levelTitleText.getText().toString());
        assertEquals("Hello!", text(dashboard, R.id.unitText));
        assertEquals("Hello!", dashboard.levelFragment.courseUiAdapter.getActiveUnit().getSubtitle());
        assertEquals(CourseUiAdapter.CourseType.SPIN, dashboard.levelFragment.courseUiAdapter.getCourseType());
        // After the switch, the selector is hidden and the centre placeholder shows again.
        assertFalse(courses.isShown());
        assertTrue(dashboard.findViewById(R.id.dashboardCenterPlaceHolder).isShown());
    }

    @Test
    public void belowTheMinimumLevelOrOfflineTheCourseStays() throws IOException {
        secondCourse();
        // Raising minimumLevelNo from 0 to 2 puts the first account's level 1 below the minimum,
        // while the second account's level 2 meets it.
        edit("settings.json", "\"minimumLevelNo\":0", "\"minimumLevelNo\":2");
        LanguageService languages = ServiceProvider.getLanguageService();
        // anna studies General English at level 1
        DashboardActivity_ dashboard = login("anna", "anna-pass");
        pickBusinessEnglish(dashboard);
        assertEquals(languages.get(Str.LAN_CHANGE_COURSE_TITLE), alertText(R.id.txtAlertTitle));
        assertEquals(languages.get(Str.LAN_CHANGE_COURSE_MESSAGE), alertText(R.id.txtAlertText));
        ShadowDialog.getLatestDialog().dismiss();
        dashboard.findViewById(R.id.logoutButton).performClick();
        controller.pause().stop().destroy();

        // ben studies it at level 2, but is offline
        dashboard = login("ben", "ben-pass");
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the shadow connectivity manager report no connection. It is
        // set only after login, so the login itself still runs online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pickBusinessEnglish(dashboard);
        assertEquals(languages.get(Str.LAN_YOU_ARE_OFFLINE), alertText(R.id.txtAlertText));
        assertEquals("General English", text(dashboard, R.id.changeCourseText));
        // The file's absence shows that neither refused switch wrote an enrolment.
        assertFalse(new File(data, "state/enrollments.json").exists());
    }

    /**
     * Opens the selector, clicks row 1 (Business English, as secondCourse appends it) and waits
     * for a showing dialog; which dialog it is, is left to the caller.
     */
    private static void pickBusinessEnglish(DashboardActivity_ dashboard) {
        ListView courses = dashboard.findViewById(R.id.courseSelectorContainer);
        assertTrue(dashboard.findViewById(R.id.changeCourseButton).performClick());
        idle();
        assertTrue(courses.performItemClick(courses.getChildAt(1), 1, courses.getItemIdAtPosition(1)));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Reads a text view from the newest dialog; with no dialog shown, getLatestDialog gives null
     * and this throws.
     */
    private static String alertText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** A second course the stand-in offers: a copy of General English with its own ids. */
    private void secondCourse() throws IOException {
        // Copies GE.json to BE.json and gives every id a leading 9, so id 301 becomes 9301, the
        // node_id the new enrollable item uses. It also switches the type code to BE and renames
        // the course.
        String course = new String(Files.readAllBytes(new File(data, "courses/GE.json").toPath()), StandardCharsets.UTF_8);
        course = course.replaceAll("\"id\":(\\d+)", "\"id\":9$1").replace("\"typeCode\":\"GE\"", "\"typeCode\":\"BE\"")
                .replace("General English", "Business English");
        Files.write(new File(data, "courses/BE.json").toPath(), course.getBytes(StandardCharsets.UTF_8));
        // Appends a BE group to the enrollable list by rewriting the newline-and-bracket sequence
        // that closes it. edit fails the test if that sequence is missing.
        edit("enrollable.json", "\n]", ",\n {\"groupCode\":\"BE\",\"groupName\":\"Business English\",\"items\":["
                + "{\"enrollNodeType\":2,\"node_id\":\"9301\",\"itemName\":\"Beginner\",\"state\":0}]}\n]");
        edit("settings.json", "\"supportedCourses\":[\"GE\"]", "\"supportedCourses\":[\"GE\",\"BE\"]");
    }

    /**
     * Replaces every occurrence of from with to in a file under data, after asserting that from is
     * present. A changed fixture therefore fails with the file name and the missing text instead
     * of silently changing nothing.
     */
    private void edit(String file, String from, String to) throws IOException {
        File f = new File(data, file);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        assertTrue(file + " has " + from, text.contains(from));
        Files.write(f.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // Advances the main looper clock by one second, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Logs in on the login screen and waits until the dashboard it opens has its course. */
    private DashboardActivity_ login(String username, String password) {
        // setupActivity takes the login screen through create, start and resume, so its fields and
        // button are live.
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        ((EditText) login.findViewById(R.id.txtUname)).setText(username);
        ((EditText) login.findViewById(R.id.txtPwd)).setText(password);
        // what earlier screens started, such as the login screen after a logout, is not this login's
        while (shadowOf(login).getNextStartedActivity() != null) {
            // Each call removes one queued intent; looping until null empties the queue.
            continue;
        }
        assertTrue(login.findViewById(R.id.btnLogin).performClick());
        // peek leaves the intent queued, so the next line can take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The dashboard is built from the very intent the login click started, so it receives
        // whatever login put into it; setup runs it up to resumed.
        controller = Robolectric.buildActivity(DashboardActivity_.class, next).setup();
        return ready(controller.get());
    }

    /** The dashboard goes to the background and comes back, as when the user returns to the app. */
    private DashboardActivity_ backAfterBackground() {
        DashboardActivity_ dashboard = controller.get();
        // The current unitText view is kept to detect a rebuild: the later wait passes only once
        // findViewById returns a different view object.
        View unitText = dashboard.findViewById(R.id.unitText);
        controller.pause().stop();
        // Restart waits until the app object reports having been in the background, so coming back
        // counts as a return from the background.
        waitFor(() -> dashboard.app.wasInBackground());
        controller.restart().start().resume();
        waitFor(() -> dashboard.findViewById(R.id.unitText) != unitText);
        return ready(dashboard);
    }

    private static DashboardActivity_ ready(DashboardActivity_ dashboard) {
        // Ready means the unit text and the level title are both non-empty; levelFragment is
        // tested for null before its title is read.
        waitFor(() -> dashboard.findViewById(R.id.unitText) != null && text(dashboard, R.id.unitText).length() > 0
                && dashboard.levelFragment != null && dashboard.levelFragment.levelTitleText.getText().length() > 0);
        // The final idle runs tasks already posted, so assertions after it see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /**
     * Rewrites only the first glAccess/plAccess pair in accounts.json. The pattern needs the two
     * keys adjacent, in that order, with no spaces. If nothing matches, the file is written back
     * unchanged and the test goes on.
     */
    private void access(boolean group, boolean privateLessons) throws IOException {
        File accounts = new File(data, "accounts.json");
        String json = new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.UTF_8);
        json = json.replaceFirst("\"glAccess\":\\w+,\"plAccess\":\\w+",
                "\"glAccess\":" + group + ",\"plAccess\":" + privateLessons);
        Files.write(accounts.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(DashboardActivity_ dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }
}
