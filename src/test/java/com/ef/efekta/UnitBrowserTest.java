package com.ef.efekta;

import static com.ef.efekta.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.uiadapter.StepItem;
import com.ef.efekta.widget.EFStyledTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The unit browser on a 10-inch tablet: the centre tile's unit view, its unit pages, lesson tiles and step menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitBrowserTest extends AgainstStandIn {
    /**
     * Set by `open`. `playLastStep` pauses and resumes it around the step screen, and the
     * course-update test stops and restarts it, so `open` must run before either.
     */
    private ActivityController<DashboardActivity_> controller;

    @Test
    public void theCentreTileOpensTheUnitsOfTheLevelAndATileItsSteps() throws IOException {
        // `edit` replaces every occurrence, so each object starting with this id gets the title.
        // Row cm0 shows that title as its description further down.
        edit("courses/GE.json", "{\"id\":3101,", "{\"id\":3101,\"title\":{\"en\":\"Say hello\"},");
        // steps of lesson 1: one of three activities done, and the one activity done; of lesson 4: 7 of 10 done
        scores(41011, 41014, 41041, 41042, 41043, 41044, 41045, 41046, 41047);
        // By now `open` has already tapped the centre tile, so the unit view should be slid fully
        // in, with a translation of 0, and the placeholder hidden.
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        LanguageService languages = ServiceProvider.getLanguageService();
        View unitView = dashboard.findViewById(R.id.fragment_container);
        assertEquals(View.VISIBLE, unitView.getVisibility());
        assertEquals(0f, unitView.getTranslationY(), 0f);
        assertFalse(dashboard.findViewById(R.id.dashboardCenterPlaceHolder).isShown());

        View page = page(dashboard, 0);
        assertEquals("Unit 1", text(page, R.id.unitTitle));
        assertEquals("Hello!", text(page, R.id.unitDescr));
        String[] titles = {"1. Greetings", "2. Names", "3. Countries", "4. Numbers 1-10"};
        int[] tiles = {R.id.upperLeft, R.id.upperRight, R.id.lowerLeft, R.id.lowerRight};
        // The tile ids and the titles are listed in the same order, top-left to bottom-right, so
        // index i pairs each tile with its title.
        for (int i = 0; i < 4; i++) {
            LessonTileView tile = page.findViewById(tiles[i]);
            assertEquals(titles[i], tile.titleView.getText().toString());
            assertEquals(View.GONE, tile.scoreBox.getVisibility());
            assertEquals(View.GONE, tile.lockImage.getVisibility());
        }
        // the lesson image of the stand-in, a solid colour
        LessonTileView first = page.findViewById(R.id.upperLeft);
        // The image loads asynchronously, so the test polls until the tile drops its default
        // image. The cast in `centre` relies on the check for a BitmapDrawable here.
        waitFor(() -> !first.usingDefaultImage && first.backgroundImage.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.parseColor("#5b9bd5"), centre(first.backgroundImage.getDrawable()));

        ViewPager pager = dashboard.findViewById(R.id.pager);
        // A part of -0.7 drags the content left by 70% of the pager's width, which settles on the
        // next page. The +0.7 swipe below brings it back to page 0.
        swipe(pager, -0.7f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Unit 2", text(page(dashboard, 1), R.id.unitTitle));
        assertEquals("My family", text(page(dashboard, 1), R.id.unitDescr));
        swipe(pager, 0.7f);
        assertEquals(0, pager.getCurrentItem());

        // This waits until the stored scores have reached the step states. Opening the menu
        // earlier could show the steps as still new.
        waitFor(() -> first.getLessonItem().getSteps().get(1).getStepState() != StepItem.StepState.NEW);
        assertTrue(first.performClick());
        // A second of looper time lets the menu's fade-in finish, so both alphas below read 1 and
        // not a midway value.
        idle(1000);
        View menu = page.findViewById(R.id.centerMenuList);
        assertTrue(menu.isShown());
        assertEquals(1f, page.findViewById(R.id.centerMenuLinear).getAlpha(), 0f);
        assertEquals(1f, menu.getAlpha(), 0f);
        View row = menu.findViewById(R.id.cm0);
        assertTrue(row.isShown());
        assertEquals("1", text(row, R.id.centerMenuItemCountText));
        assertEquals("Vocabulary", text(row, R.id.centerMenuItemHeaderText));
        assertEquals("Say hello", text(row, R.id.centerMenuItemDescription));
        // A width above 0 shows the description was laid out and not only given text.
        assertTrue(row.findViewById(R.id.centerMenuItemDescription).getWidth() > 0);
        assertEquals(languages.get(Str.LAN_CONTINUE), text(row, R.id.centerMenuItemPassText));
        assertFalse(row.findViewById(R.id.stepPassedImageView).isShown());
        row = menu.findViewById(R.id.cm1);
        assertEquals("2", text(row, R.id.centerMenuItemCountText));
        assertEquals("Speaking", text(row, R.id.centerMenuItemHeaderText));
        assertEquals(languages.get(Str.LAN_PERFECT_NO_EXCLAMATION), text(row, R.id.centerMenuItemPassText));
        assertTrue(row.findViewById(R.id.stepPassedImageView).isShown());
        assertEquals(View.GONE, menu.findViewById(R.id.cm2).getVisibility());
        // While the menu is open, the upper tile moves up and the lower-left tile moves down to
        // make room for it.
        assertTrue(first.getTranslationY() < 0);
        assertTrue(((View) page.findViewById(R.id.lowerLeft)).getTranslationY() > 0);

        // another tile's steps
        LessonTileView last = page.findViewById(R.id.lowerRight);
        // A tap on another tile while the menu is open swaps in that tile's steps. The menu stays
        // fully opaque, as checked at the end of this block.
        assertTrue(last.performClick());
        idle(1000);
        row = menu.findViewById(R.id.cm0);
        assertEquals("Vocabulary", text(row, R.id.centerMenuItemHeaderText));
        assertFalse(row.findViewById(R.id.centerMenuItemPassText).isShown());
        assertTrue(row.findViewById(R.id.stepPassedImageView).isShown());
        assertEquals("", text(menu.findViewById(R.id.cm1), R.id.centerMenuItemPassText));
        assertEquals(1f, menu.getAlpha(), 0f);

        // A second tap on the tile whose menu is open closes the menu, and every tile returns to a
        // translation of 0.
        assertTrue(last.performClick());
        idle(1000);
        assertFalse(menu.isShown());
        assertEquals(0f, page.findViewById(R.id.centerMenuLinear).getAlpha(), 0f);
        assertEquals(0f, first.getTranslationY(), 0f);
        assertEquals(0f, last.getTranslationY(), 0f);

        // Back on the unit view slides it down by exactly its own height and brings the centre
        // placeholder back.
        dashboard.onBackPressed();
        idle(1000);
        assertEquals(unitView.getHeight(), unitView.getTranslationY(), 0f);
        assertTrue(dashboard.findViewById(R.id.dashboardCenterPlaceHolder).isShown());
        assertEquals(1f, dashboard.findViewById(R.id.dashboardCenterPlaceHolder).getAlpha(), 0f);
    }

    @Test
    public void theLevelGridChangesTheLevel() {
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        LanguageService languages = ServiceProvider.getLanguageService();
        LevelFragment level = dashboard.levelFragment;
        assertEquals(View.VISIBLE, level.arrowIcon.getVisibility());
        assertEquals(languages.get(Str.LAN_CHANGELEVEL), level.changeLevelLabel.getText().toString());

        GridView grid = openGrid(dashboard);
        assertEquals(languages.get(Str.LAN_LEVEL) + " Beginner", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals(languages.get(Str.LAN_LEVEL) + " Elementary", ((TextView) grid.getChildAt(4)).getText().toString());

        pick(grid, 4);
        View confirmation = dashboard.findViewById(R.id.confirmationView);
        assertTrue(confirmation.isShown());
        assertEquals(languages.get(Str.LAN_SURECHANGELEVEL), text(confirmation, R.id.confirmationTitle));
        assertTrue(dashboard.findViewById(R.id.confirmChangeLevel).performClick());
        // The change is finished only when the level index is 1 and the grid is closed. `idle`
        // then lets the closing animation end before the titles are read.
        waitFor(() -> level.courseUiAdapter.getActiveLevelIndex() == 1 && !level.levelNavigationIsShowing());
        idle(1000);

        assertEquals(languages.get(Str.LAN_LEVEL) + " Elementary", level.levelTitleText.getText().toString());
        assertEquals("Unit 1", text(page(dashboard, 0), R.id.unitTitle));
        assertEquals("Daily life", text(page(dashboard, 0), R.id.unitDescr));
        assertEquals("Morning routine", ((LessonTileView) page(dashboard, 0).findViewById(R.id.upperLeft)).getLessonItem().getTitle());
        assertFalse(dashboard.findViewById(R.id.levelNavigationFragment).isShown());
        // A hidden loading cover shows that the level change completed rather than stalling.
        assertEquals(View.GONE, dashboard.findViewById(R.id.loadingCover).getVisibility());
    }

    /**
     * The file is edited here with a regex, because `edit` only replaces literal text.
     */
    @Test
    public void theLevelGridChangesToALevelOfAnotherUnitCount() throws IOException {
        // the second level with one unit
        File course = new File(data, "courses/GE.json");
        String text = new String(Files.readAllBytes(course.toPath()), StandardCharsets.UTF_8);
        // In DOTALL mode the lazy `.*?` stops at the first newline followed by three spaces and
        // `]}`. So `replaceFirst` removes only the object starting with id 1202, up to its closing
        // brackets, together with the comma before it.
        Files.write(course.toPath(), text.replaceFirst("(?s),\\s*\\{\"id\":1202,.*?\\n   \\]\\}", "")
                .getBytes(StandardCharsets.UTF_8));
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        LevelFragment level = dashboard.levelFragment;
        // The first level has two units, so the pager has two pages. After the change it must drop
        // to one page rather than keep a stale page.
        assertEquals(2, level.viewPager.getAdapter().getCount());

        pick(openGrid(dashboard), 4);
        assertTrue(dashboard.findViewById(R.id.confirmChangeLevel).performClick());
        waitFor(() -> level.courseUiAdapter.getActiveLevelIndex() == 1 && !level.levelNavigationIsShowing());
        idle(1000);
        assertEquals(1, level.viewPager.getAdapter().getCount());
        assertEquals("Daily life", text(page(dashboard, 0), R.id.unitDescr));
    }

    @Test
    public void aRecycledEmptyCellOfTheLevelGridShowsTheLevelOfItsNewPosition() {
        // Cell 1 of the grid is empty, so it is a recycled view that must be made visible again.
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        GridView grid = openGrid(dashboard);
        // the grid's second cell holds no level
        assertEquals(View.GONE, grid.getChildAt(1).getVisibility());

        // This passes the empty cell from position 1 as `convertView`, as a scrolling grid would.
        // The adapter must turn the cell visible and give it position 4's text.
        View cell = grid.getAdapter().getView(4, grid.getChildAt(1), grid);
        assertEquals(View.VISIBLE, cell.getVisibility());
        assertEquals(ServiceProvider.getLanguageService().get(Str.LAN_LEVEL) + " Elementary", ((TextView) cell).getText().toString());
    }

    @Test
    public void theLevelGridOfAnEmptyLevelListHasOnlyEmptyCells() {
        // The fragment is built without an activity, and its counts are set by hand. With
        // `levelCount` at 0, every position has to come back as a hidden cell, even with no
        // `convertView` and no parent.
        LevelNavigationFragment navigation = new LevelNavigationFragment_();
        navigation.rowCount = 5;
        navigation.columnCount = 4;
        navigation.levelCount = 0;
        View cell = new LevelNavigationFragment.GridAdapter(navigation, RuntimeEnvironment.getApplication()).getView(0, null, null);
        assertEquals(View.GONE, cell.getVisibility());
    }

    @Test
    public void theLevelNavigationCanBeMarkedHiddenBeforeItsViewsExist() {
        // as a pager does with the pages it makes
        LevelNavigationFragment navigation = new LevelNavigationFragment_();
        // The fragment has no views yet, so the call must not touch them and must still record the
        // hint.
        navigation.setUserVisibleHint(false);
        assertFalse(navigation.getUserVisibleHint());
    }

    @Test
    public void textThatDoesNotFitAtTheMinimumSizeKeepsTheLinesThatFitAtIt() {
        // The view is built bare and `resizeText` is called directly, with a width of 200 px and a
        // height of three and a half lines at `MIN_TEXT_SIZE`.
        EFStyledTextView view = new EFStyledTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        view.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen "
                + "sixteen seventeen eighteen nineteen twenty twenty-one twenty-two twenty-three twenty-four");
        TextPaint paint = new TextPaint(view.getPaint());
        paint.setTextSize(EFStyledTextView.MIN_TEXT_SIZE);
        // `getFontMetricsInt(null)` returns the paint's recommended line spacing, so `line` is the
        // height of one line at the minimum size.
        int line = paint.getFontMetricsInt(null);
        // room for three and a half lines at the minimum size
        view.resizeText(200, 3 * line + line / 2);

        // The text cannot fit even at the minimum size, so it must be cut with "..." to the three
        // whole lines that fit. The half line is dropped. The shown text is the message of both
        // asserts.
        String shown = view.getText().toString();
        assertTrue(shown, shown.endsWith("..."));
        // The result is re-measured at the minimum size and the same 200 px width, with no extra
        // spacing or padding, and it must take exactly three lines.
        assertEquals(shown, 3, new StaticLayout(shown, paint, 200, Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getLineCount());
    }

    @Test
    public void aLockedLevelShowsTheLockedPanelAndOfflineTheAlert() throws IOException {
        // a third level, locked (a trial level)
        edit("courses/GE.json", "]}\n  ]}\n ]\n}", "]}\n  ]},\n  {\"id\":303,\"code\":\"3\",\"name\":\"Intermediate\","
                + "\"locked\":true,\"units\":[]}\n ]\n}");
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        LanguageService languages = ServiceProvider.getLanguageService();
        GridView grid = openGrid(dashboard);

        pick(grid, 8);
        View confirmation = dashboard.findViewById(R.id.confirmationView);
        assertTrue(confirmation.isShown());
        assertEquals(languages.get(Str.LAN_CHRYSALIS_LOCK_LEVEL_TITLE), text(confirmation, R.id.confirmationTitle));
        // A locked level offers only the cancel button. The confirm button is removed entirely
        // (GONE), not just disabled.
        assertEquals(View.GONE, dashboard.findViewById(R.id.confirmChangeLevel).getVisibility());
        assertTrue(dashboard.findViewById(R.id.cancelChangeLevel).performClick());
        idle(1000);
        assertFalse(confirmation.isShown());

        // Both a null active network and a stopped server are set up, so the level change cannot
        // load. It must show the offline alert, keep level index 0 and close the grid.
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        pick(grid, 4);
        assertTrue(dashboard.findViewById(R.id.confirmChangeLevel).performClick());
        waitFor(UnitBrowserTest::alertShowing);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(languages.get(Str.LAN_YOU_ARE_OFFLINE), ((TextView) alert.findViewById(R.id.txtAlertTitle)).getText().toString());
        assertEquals(0, dashboard.levelFragment.courseUiAdapter.getActiveLevelIndex());
        waitFor(() -> !dashboard.levelFragment.levelNavigationIsShowing());
    }

    @Test
    public void withoutTheSettingAGeneralEnglishLevelCannotBeChanged() throws IOException {
        // With the setting false, the arrow and the label become INVISIBLE rather than GONE, so
        // they still take their space.
        edit("settings.json", "\"enableChangeLevel\":\"true\"", "\"enableChangeLevel\":\"false\"");
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        assertEquals(View.INVISIBLE, dashboard.levelFragment.arrowIcon.getVisibility());
        assertEquals(View.INVISIBLE, dashboard.levelFragment.changeLevelLabel.getVisibility());
    }

    @Test
    public void passingAUnitInAStepShowsThePopupAndTheNextUnitThenTheLevelPassedPopup() throws IOException {
        // all of the level passed but the last activity of each unit
        scores(41011, 41012, 41013, 41014, 41021, 41022, 41023, 41024, 41031, 41032, 41033, 41041, 41042, 41043,
                41044, 41045, 41046, 41047, 41048, 41049, 41050,
                41061, 41062, 41063, 41071, 41072, 41073, 41081, 41082, 41083, 41091, 41092);
        // Each unit is one activity short of passed, so `playLastStep` with the missing id passes
        // unit 1 first (41051) and then the last unit and the level (41093).
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        LevelFragment level = dashboard.levelFragment;
        LanguageService languages = ServiceProvider.getLanguageService();
        // Scores are merged after login, so this waits until the active unit's third lesson counts
        // as passed before the tiles are checked.
        waitFor(() -> level.courseUiAdapter.getActiveUnit().getLessons().get(2).isPassed());
        View page = page(dashboard, 0);
        LessonTileView first = page.findViewById(R.id.upperLeft);
        // A score merged after the page was shown comes in with the tile's delay.
        waitFor(() -> first.scoreBox.getVisibility() == View.VISIBLE && "100%".equals(first.scoreText.getText().toString()));

        // Right after `playLastStep` returns, the unit-passed popup is visible. It then hides on
        // its own, and the pager moves to the next unit.
        playLastStep(dashboard, page, 41051);
        assertEquals(View.VISIBLE, level.unitPassedPopup.getVisibility());
        assertEquals(languages.get(Str.LAN_PASSED_UNIT), level.unitPassedTitle.getText().toString());
        waitFor(() -> level.viewPager.getCurrentItem() == 1 && level.unitPassedPopup.getVisibility() == View.GONE);
        assertEquals(languages.get(Str.LAN_PASSED_UNIT), text(page, R.id.unitPassTextView));
        LessonTileView last = page.findViewById(R.id.lowerRight);
        waitFor(() -> last.scoreBox.getVisibility() == View.VISIBLE && "100%".equals(last.scoreText.getText().toString()));

        // The last step of the second unit page passes the whole level. That brings up the level
        // popup, whose button moves to level index 1.
        playLastStep(dashboard, page(dashboard, 1), 41093);
        assertEquals(View.VISIBLE, level.levelPassedPopup.getVisibility());
        assertEquals(languages.get(Str.LAN_PASSED_LEVEL), level.levelPassedTitle.getText().toString());
        assertEquals(View.VISIBLE, level.nextLevelButton.getVisibility());
        assertEquals(languages.get(Str.LAN_GO_TO_NEXT_LEVEL), level.nextLevelButton.getText().toString());
        assertTrue(level.nextLevelButton.performClick());
        waitFor(() -> level.courseUiAdapter.getActiveLevelIndex() == 1 && level.loadingCover.getVisibility() == View.GONE);
        idle(1000);
        assertEquals(View.GONE, level.levelPassedPopup.getVisibility());
        assertEquals(languages.get(Str.LAN_LEVEL) + " Elementary", level.levelTitleText.getText().toString());
        assertEquals("Daily life", text(page(dashboard, 0), R.id.unitDescr));
    }

    @Test
    public void aPassedButLockedUnitSaysSo() throws IOException {
        // a trial level: its units are passed and locked, also after a score comes in
        edit("courses/GE.json", "{\"id\":301,", "{\"id\":301,\"locked\":true,");
        scores(41011);
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        LanguageService languages = ServiceProvider.getLanguageService();
        // A first step that is no longer NEW shows the single score has merged. The panel text is
        // checked only after that, so the lock state is checked against a merged score.
        waitFor(() -> dashboard.levelFragment.courseUiAdapter.getActiveUnit().getLessons().get(0).getSteps().get(0)
                .getStepState() != StepItem.StepState.NEW);
        idle(1000);
        View page = page(dashboard, 0);
        assertEquals(languages.get(Str.LAN_PASSED_AND_LOCKED), text(page, R.id.unitPassTextView));
        LessonTileView tile = page.findViewById(R.id.upperRight);
        assertEquals(View.VISIBLE, tile.lockImage.getVisibility());

        // A locked tile answers a tap with the passed-and-locked alert instead of its step menu.
        // The menu stays at alpha 0.
        assertTrue(tile.performClick());
        waitFor(UnitBrowserTest::alertShowing);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(languages.get(Str.LAN_PASSED_AND_LOCKED), ((TextView) alert.findViewById(R.id.txtAlertTitle)).getText().toString());
        assertEquals(languages.get(Str.LAN_PASSED_AND_LOCKED_INFO), ((TextView) alert.findViewById(R.id.txtAlertText)).getText().toString());
        idle(1000);
        assertEquals(0f, page.findViewById(R.id.centerMenuLinear).getAlpha(), 0f);
    }

    @Test
    public void aCourseUpdateReachesTheTilesAndTheLevelGrid() throws IOException {
        // The course data first locks level 301, as in the test above.
        edit("courses/GE.json", "{\"id\":301,", "{\"id\":301,\"locked\":true,");
        DashboardActivity_ dashboard = open("anna", "anna-pass");
        View page = page(dashboard, 0);
        LessonTileView tile = page.findViewById(R.id.upperLeft);
        assertEquals(View.VISIBLE, tile.lockImage.getVisibility());

        // the school opens the level and renames it; the app learns it when it comes back
        edit("courses/GE.json", "{\"id\":301,\"locked\":true,", "{\"id\":301,");
        edit("courses/GE.json", "\"Beginner\"", "\"Starter\"");
        // Pausing and stopping the dashboard puts the app in the background. The test waits until
        // the app has noticed this before bringing the dashboard back, so the return counts as
        // one.
        controller.pause().stop();
        waitFor(() -> dashboard.app.wasInBackground());
        controller.restart().start().resume();
        waitFor(() -> tile.lockImage.getVisibility() == View.GONE);

        // With the level unlocked, the tap opens the step menu with no alert. A second tap closes
        // it, before the grid shows the new name.
        assertTrue(tile.performClick());
        idle(1000);
        assertEquals(1f, page.findViewById(R.id.centerMenuLinear).getAlpha(), 0f);
        assertTrue(page.findViewById(R.id.cm0).isShown());
        assertFalse(alertShowing());
        assertTrue(tile.performClick());
        idle(1000);
        GridView grid = openGrid(dashboard);
        assertEquals(ServiceProvider.getLanguageService().get(Str.LAN_LEVEL) + " Starter",
                ((TextView) grid.getChildAt(0)).getText().toString());
    }

    /**
     * Opens the step menu of the unit page's last tile, starts its last step and plays the page's
     * side of it: the one activity scores 100. Then the step closes and the dashboard resumes.
     */
    private void playLastStep(DashboardActivity_ dashboard, View page, long activityId) {
        // A tap on the page's lower-right tile, then on menu row cm1, starts the second step.
        assertTrue(page.findViewById(R.id.lowerRight).performClick());
        idle(1000);
        assertTrue(page.findViewById(R.id.cm1).performClick());
        // Robolectric only records the started intent. So the step screen is built from that
        // intent by hand, and the dashboard is paused as Android would pause it.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StepActivity_.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        ActivityController<StepActivity_> step = Robolectric.buildActivity(StepActivity_.class, intent).setup();
        // The step screen is given window focus, as a screen that comes to the front would be.
        step.windowFocusChanged(true);
        WebView web = step.get().findViewById(R.id.activityWebView);
        // The page's URL hook exists only once the screen has set its WebViewClient, so the test
        // polls for it.
        waitFor(() -> shadowOf(web).getWebViewClient() != null);
        // For id 41051 the payload is {"activity_id":41051,"score":100,"minutesSpent":1}. It is
        // Base64-encoded with NO_WRAP, so no line break ends up inside the etsubmit URL.
        String score = "{\"activity_id\":" + activityId + ",\"score\":100,\"minutesSpent\":1}";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "etsubmit://" + Base64.encodeToString(score.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Back closes the step. The full teardown and the dashboard's resume let the dashboard
        // react to the new score.
        step.get().onBackPressed();
        step.pause().stop().destroy();
        controller.resume();
    }

    /** The stand-in's stored scores of anna: 100 for each activity. */
    private void scores(long... activityIds) throws IOException {
        // For ids 41011 and 41014 this builds {"anna":{"41011":{...},"41014":{...}}}. The
        // separator is empty before the first entry and a comma before each later one.
        StringBuilder json = new StringBuilder("{\"anna\":{");
        String separator = "";
        for (long id : activityIds) {
            json.append(separator).append('"').append(id)
                    .append("\":{\"score\":100,\"minutesSpent\":1,\"startDateTime\":1700000000000}");
            separator = ",";
        }
        File state = new File(data, "state");
        // `mkdirs` returns true only if it created the directory, so `scores` can run once per
        // test, and a second call fails this assert.
        assertTrue(state.mkdirs());
        Files.write(new File(state, "scores.json").toPath(), json.append("}}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean alertShowing() {
        // No dialog may have been shown yet, in which case the latest dialog is null.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** Taps the change-level arrow and waits until the level grid shows. */
    private static GridView openGrid(DashboardActivity_ dashboard) {
        // The arrow is tapped, and one second of looper time lets the grid's opening animation
        // finish before it is checked.
        assertTrue(dashboard.levelFragment.arrowIcon.performClick());
        idle(1000);
        assertTrue(dashboard.levelFragment.levelNavigationIsShowing());
        GridView grid = dashboard.findViewById(R.id.levelNavigationGridView);
        assertTrue(grid.isShown());
        return grid;
    }

    /** Taps the grid cell at the position (the grid lists the levels column by column). */
    private static void pick(GridView grid, int position) {
        // This taps the child view at the position, with id 0, then runs out the animations that
        // follow.
        assertTrue(grid.performItemClick(grid.getChildAt(position), position, 0));
        idle(1000);
    }

    /** Logs in, waits for the dashboard and taps its centre tile. */
    private DashboardActivity_ open(String username, String password) {
        // `setupActivity` creates, starts and resumes the login screen before its fields are
        // filled in.
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        ((EditText) login.findViewById(R.id.txtUname)).setText(username);
        ((EditText) login.findViewById(R.id.txtPwd)).setText(password);
        assertTrue(login.findViewById(R.id.btnLogin).performClick());
        // `peekNextStartedActivity` leaves the intent in place while polling.
        // `getNextStartedActivity` then takes it to build the dashboard, which becomes
        // `controller`.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(DashboardActivity_.class, shadowOf(login).getNextStartedActivity()).setup();
        DashboardActivity_ dashboard = controller.get();
        // The dashboard adds these views asynchronously, so the test waits for all three before
        // tapping the centre tile (defaultViews).
        waitFor(() -> dashboard.findViewById(R.id.defaultViews) != null && dashboard.levelFragment != null
                && dashboard.findViewById(R.id.unitFragment1) != null);
        assertTrue(dashboard.findViewById(R.id.defaultViews).performClick());
        idle(1000);
        return dashboard;
    }

    /** Drags the pager by the part of its width, as a finger would, and lets it settle. */
    private static void swipe(ViewPager pager, float part) {
        // The drag is split into ten moves of a tenth each, so the pager sees a motion and not a
        // jump. `idle` then lets it settle on a page.
        assertTrue(pager.beginFakeDrag());
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(pager.getWidth() * part / 10);
        }
        pager.endFakeDrag();
        idle(1000);
    }

    /** The pager's page of the unit at the index (the app names the pages unitFragment1, 2, ...). */
    private static View page(DashboardActivity_ dashboard, int index) {
        // The id is resolved by name at runtime, so index 0 finds the id named unitFragment1. The
        // search stays inside the pager and waits until the page exists.
        int id = dashboard.getResources().getIdentifier("unitFragment" + (index + 1), "id", dashboard.getPackageName());
        waitFor(() -> dashboard.findViewById(R.id.pager).findViewById(id) != null);
        return dashboard.findViewById(R.id.pager).findViewById(id);
    }

    private static int centre(Drawable drawable) {
        // Integer division picks the middle pixel, for example (50, 50) in a 100 by 101 bitmap.
        // The cast fails for a drawable that is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void edit(String file, String from, String to) throws IOException {
        File f = new File(data, file);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        // The assert stops the test if the text is absent, so an edit that matches nothing cannot
        // pass silently. `replace` then changes every occurrence, not only the first.
        assertTrue(file + " has " + from, text.contains(from));
        Files.write(f.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper for the given time of its clock, long enough for the app's animations. */
    private static void idle(long millis) {
        // `idleFor` moves the main looper's clock forward by the duration and runs the tasks that
        // fall due, including animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View parent, int id) {
        // The view at the id is cast to TextView, so the id must name a text view inside `parent`.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
