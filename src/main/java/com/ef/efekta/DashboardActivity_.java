/*
 * Completes DashboardActivity by hiding the window title, inflating the dashboard layout and,
 * after every setContentView call, copying its views and fragments into the base-class fields and
 * wiring click and touch listeners that report back to this activity. The overridden dashboard
 * operations post a runnable on a Handler. Three of them, changeLevel, prepareDashboardOnResume
 * and updateCourseForNewLanguage, go to BackgroundExecutor instead. Each runnable then calls the
 * matching super$ method, which runs the base implementation. IntentBuilder_ builds the Intent
 * that opens this activity and starts it.
 */
package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.widget.CommonLoadingView;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class DashboardActivity_ extends DashboardActivity {
    /**
     * Created when the activity is constructed, so it is tied to that thread's Looper, normally
     * the main thread. Posted runnables run there one by one in the order they were posted, each
     * after the current message has finished.
     */
    private Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate, so app is already set while the base onCreate runs.
        app = (EfektaApplication) getApplication();
        // Must come before setContentView, because Android refuses window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Goes through the override below, so views and listeners are bound before onCreate
        // returns.
        setContentView(R.layout.activity_dashboard);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each of the three overloads rebinds every field, so replacing the layout by any route
        // keeps the fields pointing at the views now shown.
        afterSetContentView_();
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 (Eclair) there is no automatic onBackPressed, so the Back key without
        // repeat is mapped to it here; repeats are ignored.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The event is still passed on to the base handler, whatever the branch above did.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Typical use is DashboardActivity_.intent(ctx).flags(f).start().
     */
    public static DashboardActivity_.IntentBuilder_ intent(Context context) {
        return new DashboardActivity_.IntentBuilder_(context);
    }

    // Binds the views, fragments and listeners once the content view has been set.
    private void afterSetContentView_() {
        findViewById(R.id.continueButtonImage);
        // A lookup returns null when the current layout lacks that id. A cast fails with
        // ClassCastException if the id names a view of another type.
        bookPLView = findViewById(R.id.bookPLViewPlaceHolder);
        mainPanel = findViewById(R.id.dashboardCenterPlaceHolder);
        courseListBackdrop = findViewById(R.id.divider);
        messageView = (TextView) findViewById(R.id.loadingText);
        controlPanel = findViewById(R.id.controlPanel);
        overlayView = findViewById(R.id.dimView);
        settingsPanel = findViewById(R.id.settingsFragmentContainer);
        courseListView = (ListView) findViewById(R.id.courseSelectorContainer);
        loadingView = (CommonLoadingView) findViewById(R.id.loadingProgress);
        courseNameView = (TextView) findViewById(R.id.changeCourseText);
        cogButton = (ImageView) findViewById(R.id.settingsButton);
        contentView = findViewById(R.id.normalViewPort);
        languageChangeOverlay = (FrameLayout) findViewById(R.id.loadingCover);
        courseSelectorView = findViewById(R.id.splitLine);
        courseListOverlay = findViewById(R.id.dimViewControlPanel);
        courseArrowView = (ImageView) findViewById(R.id.plusCloseIcon);
        loadingContainer = (RelativeLayout) findViewById(R.id.loadingView);
        courseSelectorLayout = (LinearLayout) findViewById(R.id.changeCourseButton);
        unitView = findViewById(R.id.fragment_container);
        logoView = (ImageView) findViewById(R.id.logoExtra);
        // Fragments are found by their layout id in the support FragmentManager, giving null when
        // no such fragment is attached.
        dashboardCenterFragment = (DashboardCenterFragment) findFragment(R.id.dashboardCenterFragment);
        bookPLFragment = (BookPLFragment) findFragment(R.id.bookPLFragment);
        View changeCourseButtonView;
        // Each listener is attached only when its view exists, so a layout without one of these
        // ids just goes without that listener instead of failing.
        if ((changeCourseButtonView = findViewById(R.id.changeCourseButton)) != null)
            changeCourseButtonView.setOnClickListener(new DashboardCourseListToggleClickListener(this));
        View settingsButtonView;
        if ((settingsButtonView = findViewById(R.id.settingsButton)) != null)
            settingsButtonView.setOnClickListener(new DashboardSettingsClickListener(this));
        View dimViewControlPanelView;
        if ((dimViewControlPanelView = findViewById(R.id.dimViewControlPanel)) != null)
            dimViewControlPanelView.setOnTouchListener(new DashboardCourseListTouchListener(this));
        View dimViewView;
        if ((dimViewView = findViewById(R.id.dimView)) != null)
            dimViewView.setOnTouchListener(new DashboardSettingsTouchListener(this));
        AdapterView courseSelectorContainerAdapterView;
        if ((courseSelectorContainerAdapterView = (AdapterView) findViewById(R.id.courseSelectorContainer)) != null)
            courseSelectorContainerAdapterView.setOnItemClickListener(new DashboardItemClickListener(this));
        // This only posts a runnable, so the strings are applied on a later pass of the main loop,
        // after onCreate has returned.
        setStrings();
    }

    /**
     * Returns null when this activity is not a FragmentActivity, which leaves both fragment fields
     * null.
     */
    private Fragment findFragment(int id) {
        if (this instanceof FragmentActivity) {
            return ((FragmentActivity) this).getSupportFragmentManager().findFragmentById(id);
        }
        return null;
    }

    @Override
    public final void onStartChangingLanguage() {
        // Posting defers the base call even when the caller is already on the main thread. Code
        // that follows a call to one of these methods therefore runs before the call takes effect,
        // though consecutive posted calls still take effect in call order.
        handler.post(new DashboardStartChangingLanguageRunnable(this));
    }

    @Override
    public final void updateCourseSelector() {
        handler.post(new DashboardUpdateCourseSelectorRunnable(this));
    }

    @Override
    public final void setStrings() {
        handler.post(new DashboardSetStringsRunnable(this));
    }

    @Override
    public final void hideCourseList() {
        handler.post(new DashboardHideCourseListRunnable(this));
    }

    @Override
    public final void hideLoadingProgress() {
        handler.post(new DashboardHideLoadingProgressRunnable(this));
    }

    @Override
    public final void hideBookPLView() {
        handler.post(new DashboardHideBookPLViewRunnable(this));
    }

    @Override
    public final void closeOnUnexpectedError() {
        handler.post(new DashboardCloseOnUnexpectedErrorRunnable(this));
    }

    @Override
    public final void showControlPanel() {
        handler.post(new DashboardShowControlPanelRunnable(this));
    }

    @Override
    public final void hideUnitFragment() {
        handler.post(new DashboardHideUnitFragmentRunnable(this));
    }

    @Override
    public final void updateCourseDesc() {
        handler.post(new DashboardUpdateCourseDescRunnable(this));
    }

    @Override
    public final void enableUi() {
        handler.post(new DashboardEnableUiRunnable(this));
    }

    @Override
    public final void showDefaultViewsAnimated() {
        handler.post(new DashboardShowDefaultViewsAnimatedRunnable(this));
    }

    @Override
    public final void showBookPLView() {
        handler.post(new DashboardShowBookPLViewRunnable(this));
    }

    @Override
    public final void hideControlPanel() {
        handler.post(new DashboardHideControlPanelRunnable(this));
    }

    @Override
    public final void prepareDashboardWithNewCourse() {
        handler.post(new PrepareDashboardWithNewCourseTask(this));
    }

    @Override
    public final void onFinishChangingLanguage() {
        handler.post(new FinishChangingLanguageTask(this));
    }

    @Override
    public final void showCourseList() {
        handler.post(new DashboardShowCourseListRunnable(this));
    }

    @Override
    public final void updateCourseListIfNeeded() {
        handler.post(new DashboardUpdateCourseListIfNeededRunnable(this));
    }

    @Override
    public final void showLoadingCourseUi() {
        handler.post(new DashboardShowLoadingCourseUiRunnable(this));
    }

    @Override
    public final void showAlert(String title, String message) {
        handler.post(new DashboardShowAlertRunnable(this, title, message));
    }

    @Override
    public final void changeLevel(int level) {
        // Runs the base changeLevel on a BackgroundExecutor thread, away from the main thread, so
        // it must not touch views directly. This and the next two calls have no guaranteed order
        // relative to the posted runnables.
        BackgroundExecutor.execute(new DashboardChangeLevelRunnable(this, level));
    }

    @Override
    public final void prepareDashboardOnResume() {
        BackgroundExecutor.execute(new DashboardPrepareDashboardOnResumeRunnable(this));
    }

    @Override
    public final void updateCourseForNewLanguage() {
        BackgroundExecutor.execute(new DashboardUpdateCourseForNewLanguageRunnable(this));
    }

    // Called by the posted runnables to run the base implementations.
    void super$onStartChangingLanguage() {
        // Runnables must call these and not the public overrides, because an override only posts
        // or submits another runnable and never reaches the base code.
        super.onStartChangingLanguage();
    }

    void super$changeLevel(int level) {
        super.changeLevel(level);
    }

    void super$showAlert(String title, String message) {
        super.showAlert(title, message);
    }

    void super$updateCourseSelector() {
        super.updateCourseSelector();
    }

    void super$setStrings() {
        super.setStrings();
    }

    void super$hideCourseList() {
        super.hideCourseList();
    }

    void super$hideLoadingProgress() {
        super.hideLoadingProgress();
    }

    void super$hideBookPLView() {
        super.hideBookPLView();
    }

    void super$closeOnUnexpectedError() {
        super.closeOnUnexpectedError();
    }

    void super$showControlPanel() {
        super.showControlPanel();
    }

    void super$hideUnitFragment() {
        super.hideUnitFragment();
    }

    void super$updateCourseDesc() {
        super.updateCourseDesc();
    }

    void super$enableUi() {
        super.enableUi();
    }

    void super$showDefaultViewsAnimated() {
        super.showDefaultViewsAnimated();
    }

    void super$showBookPLView() {
        super.showBookPLView();
    }

    void super$hideControlPanel() {
        super.hideControlPanel();
    }

    void super$prepareDashboardWithNewCourse() {
        super.prepareDashboardWithNewCourse();
    }

    void super$onFinishChangingLanguage() {
        super.onFinishChangingLanguage();
    }

    void super$showCourseList() {
        super.showCourseList();
    }

    void super$updateCourseListIfNeeded() {
        super.updateCourseListIfNeeded();
    }

    void super$showLoadingCourseUi() {
        super.showLoadingCourseUi();
    }

    void super$prepareDashboardOnResume() {
        super.prepareDashboardOnResume();
    }

    void super$updateCourseForNewLanguage() {
        super.updateCourseForNewLanguage();
    }

    /**
     * Holds one Intent made in the constructor. flags, get and both start methods act on that same
     * object, so a reused builder keeps the flags it was given earlier.
     */
    public static class IntentBuilder_ {
        private Context context;
        private final Intent intent;

        public IntentBuilder_(Context context) {
            this.context = context;
            // An explicit Intent naming DashboardActivity_, the class that does the view binding,
            // not the base class.
            intent = new Intent(context, DashboardActivity_.class);
        }

        public Intent get() {
            return intent;
        }

        public IntentBuilder_ flags(int flags) {
            // setFlags replaces any flags set before rather than adding to them, so all flags must
            // be combined with | in one call.
            intent.setFlags(flags);
            return this;
        }

        public void start() {
            // From a non-Activity context Android requires FLAG_ACTIVITY_NEW_TASK for this call,
            // and that flag has to be set through flags first.
            context.startActivity(intent);
        }

        public void startForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // A non-Activity context cannot receive a result, so this falls back to a plain
                // start and requestCode is dropped.
                context.startActivity(intent);
            }
        }
    }
}
