/*
 * Completes LevelFragment by building its view: it inflates the layout if the parent supplies
 * none, binds the parent's view fields by id, attaches click and touch listeners that forward to
 * parent methods, and then calls setupViews. Four parent methods are overridden to post a Runnable
 * to a Handler instead of running at once; each Runnable later calls the parent's own
 * implementation. A static builder creates instances with an empty argument Bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.widget.EFStyledButton;
import com.ef.efekta.widget.EFStyledTextView;

public final class LevelFragment_ extends LevelFragment
{
    private View contentView_;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; everything posted here runs on that thread, in the order it was posted.
     */
    private Handler handler_ = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins when it returns one; only a null result falls back to inflating
        // the layout, and contentView_ keeps whichever view is returned for all later id lookups.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_main, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each field stays null until this point, so parent code that reads them must not run
        // before onViewCreated; an id missing from the layout leaves its field null.
        levelTitleText = ((EFStyledTextView) findViewById(R.id.levelTitleTextView));
        unitPassedTitle = ((EFStyledTextView) findViewById(R.id.unitPassedTitle));
        changeLevelLabel = ((EFStyledTextView) findViewById(R.id.changeLevelTextView));
        levelPassedSubtext = ((EFStyledTextView) findViewById(R.id.levelPassedSubtitle));
        unitPassedPopup = ((RelativeLayout) findViewById(R.id.unitPassedPopupViewGroup));
        findViewById(R.id.levelViewTopBar);
        navigationView = findViewById(R.id.viewPagerDimView);
        viewPager = ((ViewPager) findViewById(R.id.pager));
        levelPassedTitle = ((EFStyledTextView) findViewById(R.id.levelPassedTitle));
        courseTitleText = ((EFStyledTextView) findViewById(R.id.courseTitleTextView));
        arrowIcon = ((ImageView) findViewById(R.id.changeLevelButton));
        levelPassedPopup = ((RelativeLayout) findViewById(R.id.levelPassedPopupViewGroup));
        loadingCover = findViewById(R.id.loadingCover);
        congratulationsText = ((EFStyledTextView) findViewById(R.id.unitPassedSubTitle));
        nextLevelButton = ((EFStyledButton) findViewById(R.id.nextLevelButton));
        // The navigation fragment is looked up in the support fragment manager only when the host
        // is a FragmentActivity; any other host leaves levelNavigationFragment null.
        levelNavigationFragment = ((LevelNavigationFragment) (getActivity() instanceof FragmentActivity
                ? getActivity().getSupportFragmentManager().findFragmentById(R.id.levelNavigationFragment)
                : null));
        {
            // Listeners are attached only to views that exist, so a layout without one of these
            // ids just skips that listener instead of failing.
            View view_ = findViewById(R.id.changeLevelButton);
            if (view_!= null) {
                view_.setOnClickListener(new LevelFragment_.ChangeLevelButtonClick());
            }
        }
        {
            View view_ = findViewById(R.id.closeLevelPassedPopupButton);
            if (view_!= null) {
                view_.setOnClickListener(new LevelFragment_.ClosePopupClick());
            }
        }
        {
            View view_ = findViewById(R.id.nextLevelButton);
            if (view_!= null) {
                view_.setOnClickListener(new LevelFragment_.NextLevelClick());
            }
        }
        {
            View view_ = findViewById(R.id.changeLevelTextView);
            if (view_!= null) {
                view_.setOnClickListener(new LevelFragment_.ChangeLevelLabelClick());
            }
        }
        {
            View view_ = findViewById(R.id.viewPagerDimView);
            if (view_!= null) {
                view_.setOnTouchListener(new LevelFragment_.TouchListener());
            }
        }
        // Runs last, after every field and listener is in place, so setupViews can use all of
        // them.
        setupViews();
    }

    /**
     * Searches only inside contentView_, and returns null before onCreateView has stored a view.
     */
    public final View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    public static LevelFragment_ .FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public final void showLoadingCover() {
        // Returns at once; the loading cover is shown later, when the handler's looper reaches
        // this message.
        handler_.post(new LevelFragment_.ShowLoadingCoverRunnable());
    }

    @Override
    public final void notifyLevelDataChanged(int index) {
        // The index is copied into the Runnable now, so later calls with other indexes each run
        // with their own value.
        handler_.post(new LevelFragment_.NotifyLevelDataChangedRunnable(index));
    }

    @Override
    public final void setTexts() {
        handler_.post(new LevelFragment_.SetTextsRunnable());
    }

    @Override
    public final void hideLevelNavigation() {
        handler_.post(new LevelFragment_.HideLevelNavigationRunnable());
    }

    public class ChangeLevelButtonClick
        implements OnClickListener
    {


        public void onClick(View view) {
            LevelFragment_.this.toggleLevelNavigationFragment();
        }

    }

    public class ClosePopupClick
        implements OnClickListener
    {


        public void onClick(View view) {
            LevelFragment_.this.hideLevelPassedPopup();
        }

    }

    public class NextLevelClick
        implements OnClickListener
    {


        public void onClick(View view) {
            LevelFragment_.this.goToNextLevel();
        }

    }

    public class ChangeLevelLabelClick
        implements OnClickListener
    {


        public void onClick(View view) {
            LevelFragment_.this.toggleLevelNavigationFragment();
        }

    }

    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        /**
         * The fragment always gets the builder's Bundle as its arguments; nothing puts values into
         * it here, so it is empty.
         */
        public LevelFragment build() {
            LevelFragment_ fragment_ = new LevelFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    public class NotifyLevelDataChangedRunnable
        implements Runnable
    {

        private int index;

        NotifyLevelDataChangedRunnable(int index) {
            this.index = index;
        }

        public void run() {
            // Calling super rather than this method matters: the override posts again, so calling
            // it here would keep reposting and never do the work.
            LevelFragment_.super.notifyLevelDataChanged(index);
        }

    }

    public class ShowLoadingCoverRunnable
        implements Runnable
    {


        public void run() {
            LevelFragment_.super.showLoadingCover();
        }

    }

    public class HideLevelNavigationRunnable
        implements Runnable
    {


        public void run() {
            LevelFragment_.super.hideLevelNavigation();
        }

    }

    public class SetTextsRunnable
        implements Runnable
    {


        public void run() {
            LevelFragment_.super.setTexts();
        }

    }

    public class TouchListener
        implements OnTouchListener
    {


        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The value from onNavDimViewTouch is returned as is, so it decides whether the dim
            // view consumes the touch.
            return LevelFragment_.this.onNavDimViewTouch(view, motionEvent);
        }

    }

}
