/*
 * Shows the active level's units as pages of a ViewPager, under a header with course and level
 * titles and a change-level arrow and label that open or close a nested level navigation fragment.
 * onCreate registers for language changes, which refresh the texts, and for unit updates;
 * onDestroy removes both. onUnitPass only stores the unit, and the next onResume shows a
 * unit-passed or level-passed popup if that unit is still the active one. The pager and its
 * adapter are built once, on the first onStart. The host activity must implement
 * LevelChangedListener.
 */
package com.ef.efekta;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageChangeListener;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.uiadapter.CourseUiAdapter;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.uiadapter.UnitItem;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.widget.EFStyledButton;
import com.ef.efekta.widget.EFStyledTextView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.FragmentById;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@EFragment(R.layout.activity_main)
public class LevelFragment extends Fragment implements LanguageChangeListener, CourseUiAdapter.UnitUpdateListener {

    private static final String TAG = LevelFragment.class.getName();
    private LanguageService languageService;

    @ViewById
    EFStyledTextView courseTitleText;

    @ViewById
    EFStyledTextView levelTitleText;

    @ViewById
    EFStyledTextView changeLevelLabel;

    @ViewById
    ImageView arrowIcon;

    @ViewById
    ViewPager pagerView;

    @ViewById
    View navigationView;

    @ViewById
    View loadingCover;

    @FragmentById
    LevelNavigationFragment levelNavigationFragment;

    @ViewById
    RelativeLayout unitPassedPopup;

    @ViewById
    RelativeLayout levelPassedPopup;

    @ViewById
    EFStyledTextView unitPassedTitle;

    @ViewById
    EFStyledTextView congratulationsText;

    @ViewById
    EFStyledTextView levelPassedTitle;

    @ViewById
    EFStyledTextView levelPassedSubtext;

    @ViewById
    EFStyledButton nextLevelButton;

    private UserStorageReader userStorageReader;
    /**
     * Makes onStart build the pager only once; later starts keep the existing pager and pages.
     */
    private boolean firstStart = true;
    /**
     * Set by onUnitPass and cleared by onResume once the popup is started, so each pass shows one
     * popup.
     */
    private UnitItem passedUnit = null;
    /**
     * True when the smallestWidthDpd string resource is "600"; it changes what the change-level
     * label shows and when the title texts are visible.
     */
    private boolean smallTablet;

    /**
     * Found in onStart by R.id.pager; the methods below use it, not pagerView.
     */
    ViewPager viewPager;

    private SectionsPagerAdapter pagerAdapter;
    CourseUiAdapter courseUiAdapter;

	LevelChangedListener levelChangedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EFLogger.d(TAG, "onAttach");
		// A host that does not implement the interface fails here, with a message naming the
		// activity.
		try {
			levelChangedListener = (LevelChangedListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement LevelChangedListener");
		}
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EFLogger.d(TAG, "onCreate");
        this.languageService = ServiceProvider.getLanguageService();
        languageService.addLanguageChangeListener(this);
        this.courseUiAdapter = CourseUiProxy.getInstance();
        this.userStorageReader = ServiceProvider.getLoginService().getStudySession().getUserStorageReader();

        courseUiAdapter.addUnitUpdateListener(this);
        // Compared as text, so only the exact string "600" counts.
        smallTablet = "600".equals(getResources().getString(R.string.smallestWidthDpd));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EFLogger.d(TAG, "onDestroy");
        this.languageService.removeLanguageChangeListener(this);
        courseUiAdapter.removeUnitUpdateListener(this);
    }

    public void removeNestedFragment() {
        // Uses this fragment's own manager; commit schedules the removal rather than running it at
        // once.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this.levelNavigationFragment);
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        EFLogger.d(TAG, "onStart");
        if (firstStart) {
            pagerAdapter = new SectionsPagerAdapter(this, this);
            viewPager = (ViewPager) getView().findViewById(R.id.pager);
            // Up to 8 pages on each side of the current one stay alive, so unit pages are not
            // destroyed and rebuilt while swiping.
            viewPager.setOffscreenPageLimit(8);
            viewPager.setAdapter(pagerAdapter);
            firstStart = false;

            // Opens on the active unit, scrolling to it.
            int positionInPager = courseUiAdapter.getActiveUnitIndex();
            EFLogger.d(TAG, "Current  unit is " +  positionInPager);
            viewPager.setCurrentItem(positionInPager, true);
            EFLogger.d(TAG, "loading complete");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EFLogger.d(TAG, "onResume");
        // The popup appears only if the passed unit is still the active one when the fragment
        // resumes.
        if (passedUnit != null && passedUnit.equals(courseUiAdapter.getActiveUnit())) {

            List<UnitItem> units = courseUiAdapter.getActiveLevel().getUnits();
            boolean allUnitsPassed = true;
            // Stops at the first unit not passed; a level with no units counts as all passed.
            for(UnitItem unit : units) {
                if (!unit.isPassed()) {
                    allUnitsPassed = false;
                    break;
                }
            }
            // Both sides of & are evaluated; the level popup needs all units passed and the
            // notification enabled.
            boolean levelPassedEnabled = allUnitsPassed & courseUiAdapter.isLevelPassNotificationEnabled();
            loadingCover.setVisibility(View.VISIBLE);
            if (levelPassedEnabled) {//now level  passed
                EFLogger.d(TAG, String.format("Level %s passed notification ", courseUiAdapter.getActiveLevel().getSubtitle()));
                levelPassedPopup.setVisibility(View.VISIBLE);
                // Places the popup its own height above its layout position, so animating
                // translationY to 0 slides it down into view after 4 s, over 1 s. With a height of
                // 200 it starts at -200.
                levelPassedPopup.setY(-levelPassedPopup.getHeight());
                levelPassedTitle.setText(languageService.get(Str.LAN_PASSED_LEVEL));
                levelPassedSubtext.setText(languageService.get(Str.LAN_PASSED_LEVEL_SUBTEXT));
                // A ViewPropertyAnimator keeps its listener for later animations, so passing null
                // clears one set by an earlier popup animation.
                levelPassedPopup.animate().setStartDelay(4000).translationY(0).setDuration(1000).setListener(null);
                // No next level after the last one: with 3 levels and active index 2, the button
                // is hidden.
                if(courseUiAdapter.getActiveLevelIndex() == courseUiAdapter.getLevelList().size()-1) {
                    nextLevelButton.setVisibility(View.GONE);
                } else {
                    nextLevelButton.setVisibility(View.VISIBLE);
                }
                nextLevelButton.setText(languageService.get(Str.LAN_GO_TO_NEXT_LEVEL));
            } else {
                EFLogger.d(TAG, "Unit passed notification ");
                unitPassedPopup.setVisibility(View.VISIBLE);
                unitPassedPopup.setY(-unitPassedPopup.getHeight());
                unitPassedTitle.setText(languageService.get(Str.LAN_PASSED_UNIT));
                congratulationsText.setText(languageService.get(Str.LAN_CONGRATULATIONS));
                unitPassedPopup.animate().setStartDelay(4000).translationY(0).setDuration(1000).setListener(this.unitPassedListener);
            }
            passedUnit = null;
        }
    }

    @AfterViews
    final void setupViews() {
        // The navigation starts hidden; toggleLevelNavigationFragment toggles it.
        levelNavigationFragment.getView().setVisibility(View.GONE);
        String enableChangeLevelStr = ServiceProvider.getAppStorage().getSettings().getEnableChangeLevel();
        // A null setting counts as false; otherwise only a case-insensitive "true" enables level
        // change.
        boolean isChangeLevelEnable = (enableChangeLevelStr != null && Boolean.valueOf(enableChangeLevelStr));
        // hide arrow for a GE course unless level change is enabled, or when there is only one level
        int arrowVisibility = (userStorageReader.getSchoolContext().getCurrentEnrollment().get().getCourseEntityId().getCourseTypeCode().equals("GE") && !isChangeLevelEnable || courseUiAdapter.getLevelList().size() <= 1) ?
                View.INVISIBLE :
                View.VISIBLE;
        arrowIcon.setVisibility(arrowVisibility);
        changeLevelLabel.setVisibility(arrowVisibility);
        setTexts();
    }

    @UiThread
    void setTexts() {
        if (smallTablet) {
            changeLevelLabel.setText(courseUiAdapter.getLevelList().get(courseUiAdapter.getActiveLevelIndex()).getName());
            courseTitleText.setText(userStorageReader.getActiveCourse().getCourseName());
            levelTitleText.setText(courseUiAdapter.getLevelList().get(courseUiAdapter.getActiveLevelIndex()).getName());
        } else {
            levelTitleText.setText(courseUiAdapter.getLevelList().get(courseUiAdapter.getActiveLevelIndex()).getName());
            courseTitleText.setText(userStorageReader.getActiveCourse().getCourseName());
            changeLevelLabel.setText(courseUiAdapter.getChangeLevelLabelText());
        }
    }

    public void notifyWillBeShown() {
    }

    public void notifyWillBeHidden() {
        // Leaving the screen closes an open navigation, which also hides a visible level-passed
        // popup.
        if (levelNavigationIsShowing()) {
            hideLevelNavigation();
        }
    }

    @Click
	final void onChangeLevelClick() {
        toggleLevelNavigationFragment();
	}

    @Click
	final void onChangeLevelLabelClick() {
        toggleLevelNavigationFragment();
	}

	void toggleLevelNavigationFragment() {
        // Disabled first, so another tap cannot start a second toggle while the pager is moving.
        arrowIcon.setClickable(false);
        changeLevelLabel.setClickable(false);
		// The navigation fragment's view decides the direction: anything not VISIBLE opens it, and
		// VISIBLE closes it through hideLevelNavigation.
		if (levelNavigationFragment.getView().getVisibility() != View.VISIBLE) {
			levelNavigationFragment.getView().setVisibility(View.VISIBLE);

			arrowIcon.setImageResource(R.drawable.icon_blue_cross);
			// Turns the cross icon by 45 degrees; hideLevelNavigation turns it back to 0.
			arrowIcon.animate().rotation(45).setDuration(150);
            levelNavigationFragment.setUserVisibleHint(true);
			levelNavigationFragment.hideProgressView();

            // The pager slides down by the navigation's predicted height to uncover it, and the
            // listener gets the same value.
            float targetTranslationY = levelNavigationFragment.getHeightPrediction();

            changeLevelLabel.setTextColor(getResources().getColor(R.color.hideLevelTextColor));
            changeLevelLabel.setText(courseUiAdapter.getHideLevelLabelText());

            if (smallTablet) {
                levelTitleText.setVisibility(View.VISIBLE);
                courseTitleText.setVisibility(View.VISIBLE);
            }

			viewPager.animate().translationY(targetTranslationY).setDuration(150)
                    .setListener(new LevelFragmentRevealAnimatorListener(this, targetTranslationY));
		} else {
			hideLevelNavigation();
		}
	}

	// Hide level navigation when clicking on main fragment area
	@Touch
	final void onPagerTouch(MotionEvent event) {
		// Reacts only to ACTION_DOWN, so one gesture triggers at most one hide.
		if (event.getAction()==MotionEvent.ACTION_DOWN && levelNavigationIsShowing()) {
			hideLevelNavigation();
		}
	}

	boolean onNavDimViewTouch(View view, MotionEvent event) {
		onPagerTouch(event);
		// Returning true consumes the touch, so it does not reach the views under the dim view.
		return true;
	}

	public boolean levelNavigationIsShowing() {
		// Checks navigationView, which may differ from the navigation fragment's own view toggled
		// in toggleLevelNavigationFragment.
		return (navigationView.getVisibility()==View.VISIBLE);
	}

    @UiThread
    public void showLoadingCover() {
        loadingCover.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void hideLevelNavigation() {
        // Resets translation and alpha before hiding, so the next reveal starts from position 0
        // and fully transparent.
        navigationView.setTranslationY(0);
        navigationView.setAlpha(0);
        navigationView.setVisibility(View.GONE);
        arrowIcon.setImageResource(R.drawable.icon_grey_cross);
        arrowIcon.animate().rotation(0);
        changeLevelLabel.setTextColor(getResources().getColor(R.color.changeLevelTextColor));
        // On a small tablet the label goes back to the level name and the title texts are hidden
        // again; otherwise it returns to the adapter's change-level text.
        if (smallTablet) {
            changeLevelLabel.setText(courseUiAdapter.getLevelList().get(courseUiAdapter.getActiveLevelIndex()).getName());
            levelTitleText.setVisibility(View.GONE);
            courseTitleText.setVisibility(View.GONE);
        } else {
            changeLevelLabel.setText(courseUiAdapter.getChangeLevelLabelText());
        }
        // The pager slides back to 0 with navHideListener, and a visible level-passed popup is
        // slid away too.
        viewPager.animate().translationY(0).setListener(navHideListener);
        hideLevelPassedPopup();

    }

    /**
     * Listeners are fields, so each animation reuses the same instance.
     */
    private AnimatorListenerAdapter navHideListener = new LevelFragmentHideProgressListener(this);

    @UiThread
    public void notifyLevelDataChanged(final int level) {
        // The index sets only the title; the pager moves to the adapter's active unit, and the
        // adapter then recounts its pages.
        levelTitleText.setText(courseUiAdapter.getLevelList().get(level).getName());
        viewPager.setCurrentItem(courseUiAdapter.getActiveUnitIndex(), true);
        pagerAdapter.notifyDataSetChanged();
        levelNavigationFragment.notifyDataChanged();
    }

    @Override
    public void onLanguageChanged() {
        setTexts();
    }

    @Override
    public void onUnitUpdate(UnitItem unitItem) {
    }

    @Override
    public void onUnitPass(UnitItem passedUnit) {
        EFLogger.d(TAG, "onUnitPass notified in Level Fragment");
        // Only stored here; onResume shows the popup.
        this.passedUnit = passedUnit;
    }

    @Click
    final void onNextLevelClick() {
        goToNextLevel();
    }

    void goToNextLevel() {
        EFLogger.d(TAG, "Click nextLevelButton");

        // Resets the start delay to 0 because the animator keeps the 4 s delay set when the popup
        // appeared; the popup slides up by its own height over 1 s.
        levelPassedPopup.animate().setStartDelay(0).translationY(-levelPassedPopup.getHeight()).setDuration(1000).setListener(nextLevelHideListener);
    }

    @Click
	final void onClosePopupClick() {
        EFLogger.d(TAG, "Click closeLevelPassedPopupButton");

        hideLevelPassedPopup();
    }

    void hideLevelPassedPopup() {
        // Skips a hidden popup, so hideLevelNavigation can always call this.
        if (levelPassedPopup.getVisibility() == View.VISIBLE) {
            levelPassedPopup.animate().setStartDelay(0).translationY(-levelPassedPopup.getHeight()).setDuration(1000).setListener(levelPassedHideListener);
        }
    }

    /**
     * Slide-in listener for the unit-passed popup, set in onResume.
     */
    private AnimatorListenerAdapter unitPassedListener = new LevelFragmentSlideOutListener(this);
    private AnimatorListenerAdapter levelPassedHideListener = new LevelFragmentHideListener(this);
    /**
     * Used only by goToNextLevel's slide-out of the level-passed popup.
     */
    private AnimatorListenerAdapter nextLevelHideListener = new NextLevelPopupHideListener(this);

	/**
	 * Advances one page with a slower linear scroller, then restores the previous scroller after
	 * 1.5 s. If the scroller cannot be swapped, the page still advances at the normal speed.
	 */
	public void slowScrollPagerToNextUnit() {

		Field scrollerField;
        SlowScroller slowScroller;
		try {
			// Temporarily swap the pager's scroller for a slower one
			scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			// Kept so the runnable can put the original scroller back.
			Object currentScroller = scrollerField.get(viewPager);
			// A LinearInterpolator makes the slow scroll run at constant speed.
			slowScroller = new SlowScroller(this, viewPager.getContext(), new LinearInterpolator());
            scrollerField.set(viewPager, slowScroller);
			Handler handler = new Handler();
			
			//Add a short delay to ensure we don't revert scrolling too early
			int delay = 1500;

			// Gets the field and the original scroller to restore them after 1.5 s, once the slow
			// scroll has had time to run.
			handler.postDelayed(new LevelFieldSetRunnable(this, scrollerField, currentScroller), delay);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {}
        // Runs after the swap so the scroll uses the slow scroller if it is in place; ViewPager
        // keeps the target within its page count, so on the last page it stays put.
        viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
	}

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Read for the active level's units through its courseUiAdapter.
         */
        private LevelFragment fragment;
        private int count;

        /**
         * Pages are nested fragments of curFragment through its child fragment manager; the page
         * count is taken from the active level when built.
         */
        public SectionsPagerAdapter(LevelFragment fragment, Fragment curFragment) {
            super(curFragment.getChildFragmentManager());
            this.fragment = fragment;
            this.count = fragment.courseUiAdapter.getActiveLevel().getUnits().size();
            new ArrayList<NewUnitFragment>();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a new page only when none exists yet for a position;
            // the page learns its unit from section_number, the 0-based position.
            NewUnitFragment_ result = new NewUnitFragment_();
            Bundle args = new Bundle();
            args.putInt("section_number", position);

            result.setArguments(args);
            return result;
        }

        @Override
        public int getCount() {
            // The count follows the active level's units as of the last notifyDataSetChanged: the level
            // changes off the main thread, and the pager must not see a new count before it is told.
            return count;
        }

        @Override
        public void notifyDataSetChanged() {
            // The count is refreshed from the active level right before the pager is told about
            // the change.
            count = fragment.courseUiAdapter.getActiveLevel().getUnits().size();
            super.notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the active level's units at call time, not the stored count.
            UnitItem unitItem = fragment.courseUiAdapter.getActiveLevel().getUnits().get(position);
            return unitItem.getTitle();
        }

        @Override
        public int getItemPosition(Object object) {
          // Every page is reported as no longer in place, so after notifyDataSetChanged the pager
          // asks the adapter for each position again.
          return PagerAdapter.POSITION_NONE;
        }

    }
}
