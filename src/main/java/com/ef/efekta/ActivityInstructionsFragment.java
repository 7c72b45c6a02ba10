/*
 * Drives a movable instructions panel through a small state machine kept in state and persisted
 * partly in UserUiPrefsStorage. The first show goes from START to FIRST_EVER or FIRST_ON_ACTIVITY,
 * depending on whether the first instructions were seen before. These first-time states fade the
 * panel in, tint its parent and hide on any touch-down. After hide() sets HIDDEN, the next show
 * goes to FIRST_SECOND_ON_ACTIVITY or SECOND_ON_ACTIVITY. In those states the panel can be dragged
 * within clamped bounds and remembers its offset. The host activity must implement
 * ActivityInstructionsCallback and gets drag, show and hide notifications.
 */
package com.ef.efekta;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.storage.UserUiPrefsStorage;
import com.ef.efekta.util.EFLogger;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.Touch;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_instructions_fragment)
public class ActivityInstructionsFragment
        extends Fragment {

    /**
     * Tag for the state log written by logState.
     */
    private final static String TAG = ActivityInstructionsFragment.class.getSimpleName();

    @ViewById
    RelativeLayout instructionsLayout;

    @ViewById
    TextView helpTextView;

    @ViewById
    TextView commonSourceTextView;

    @ViewById
    ImageView dragIndicatorView;

    @ViewById
    ImageView closeView;

    /**
     * 48 dp converted to pixels in onAttach; used by the drag clamps in handleTouch.
     */
    private int edgeMargin;
    /**
     * Touch-down position in raw screen coordinates minus the panel's translation at that moment.
     * Move events subtract it to get the new translation.
     */
    private float downX, downY;
    /**
     * Last translation set by dragging. Later shows animate back to it, so the panel reappears
     * where it was left. reset() zeroes it.
     */
    private float offsetX, offsetY;

    /**
     * Set in initViews. hide() and updateStateOnShow read it, so neither may run earlier.
     */
    private UserUiPrefsStorage prefsStorage;

    InstructionsState state = InstructionsState.START;

    LanguageService languageService;

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * initViews attaches this listener to the fragment's root view, separate from the handleTouch
     * binding on the panel itself.
     */
    private View.OnTouchListener touchListener = new InstructionsTouchListener(this);

    /**
     * Uses languageService, which initViews sets, so it must be called after the views are
     * initialised.
     */
    void showDragHelp() {
        dragIndicatorView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        helpTextView.setText(languageService.get(Str.LAN_DRAG_TO_MOVE));
    }

    void showDragControls() {
        dragIndicatorView.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.VISIBLE);
        helpTextView.setText("");
    }

    // Hides the instructions only while the first-time variant is shown; returns whether it did.
    boolean hideIfFirstShown() {
        if (state != InstructionsState.FIRST_EVER && state != InstructionsState.FIRST_ON_ACTIVITY) {
            return false;
        }
        // hide() moves a FIRST_EVER state to HIDDEN and records the first instructions as seen;
        // FIRST_ON_ACTIVITY only becomes HIDDEN.
        hide();
        return true;
    }

    @AfterViews
    final void initViews() {
        // Needs a logged-in study session to exist when the views are bound.
        prefsStorage = ServiceProvider.getLoginService()
                .getStudySession()
                .getUserUiPrefsStorage();
        languageService = ServiceProvider.getLanguageService();

        getView().setOnTouchListener(touchListener);
        // Called while state is START, hide() only animates the panel to its collapsed,
        // transparent position. It leaves the parent background and the preferences alone. reset()
        // then makes sure the state is START and all offsets are zero.
        hide();
        reset();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Every later cast of getActivity() to the callback type depends on this check.
        if ( ! (activity instanceof ActivityInstructionsCallback) ) {
            throw new RuntimeException("Activity must implement "
                    + ActivityInstructionsCallback.class.getName());
        }

        // Computed here because it needs the attached activity for the display density.
        edgeMargin = Utils.dpToPixels(getActivity(), 48);
    }

    @Touch
    final void handleTouch(MotionEvent event) {
        // In the first-time states any touch-down hides the panel and other actions are ignored.
        // In START and HIDDEN, touches do nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (state == InstructionsState.FIRST_EVER
                     || state == InstructionsState.FIRST_ON_ACTIVITY)) {
            hide();
        } else if (state == InstructionsState.FIRST_SECOND_ON_ACTIVITY
                || state == InstructionsState.SECOND_ON_ACTIVITY) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The down position is stored as the raw screen position less the current
                // translation. Later moves subtract it from raw screen coordinates.
                final float x = event.getRawX() - instructionsLayout.getTranslationX();
                final float y = event.getRawY() - instructionsLayout.getTranslationY();

                downX = x;
                downY = y;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                final ActivityInstructionsCallback callback = (ActivityInstructionsCallback)getActivity();
                if (callback != null) {
                    callback.onDragEnded();
                }
            } else {
                // Every action other than down, up and cancel is treated as a move.
                final float x = event.getRawX();
                final float y = event.getRawY();

                // Equal to the raw position minus downX, which is the translation at touch-down
                // plus the distance moved. Example: translation 20, down at raw x 100 gives downX
                // 80; a move to raw 130 gives xx 50.
                float xx = -(downX-x);
                float yy = -(downY-y);

                // Lower bound: the panel may move left until its right edge sits edgeMargin past
                // its parent's origin. Example: left 100, width 300, edgeMargin 96 gives a limit
                // of -100 - 204 = -304, and the right edge lands at 100 - 304 + 300 = 96.
                if (xx < -instructionsLayout.getLeft() - (instructionsLayout.getWidth() - edgeMargin)) {
                    offsetX = -instructionsLayout.getLeft() - (instructionsLayout.getWidth() - edgeMargin);
                    instructionsLayout.setTranslationX(offsetX);
                } else if (xx > instructionsLayout.getRight() - edgeMargin) {
                    offsetX = instructionsLayout.getRight() - edgeMargin;
                    instructionsLayout.setTranslationX(offsetX);
                } else {
                    offsetX = xx;
                    instructionsLayout.setTranslationX(offsetX);
                }

                // Same clamping on the vertical axis, using top, height and bottom.
                if (yy < -instructionsLayout.getTop() - (instructionsLayout.getHeight() - edgeMargin)) {
                    offsetY = -instructionsLayout.getTop() -  (instructionsLayout.getHeight() - edgeMargin);
                    instructionsLayout.setTranslationY(offsetY);
                } else if (yy > instructionsLayout.getBottom() - edgeMargin) {
                    offsetY = instructionsLayout.getBottom() - edgeMargin;
                    instructionsLayout.setTranslationY(offsetY);
                } else {
                    offsetY = yy;
                    instructionsLayout.setTranslationY(offsetY);
                }

                // Reported after each move, once the translation has been applied.
                final ActivityInstructionsCallback callback = (ActivityInstructionsCallback)getActivity();
                if (callback != null) {
                    callback.onDragged();
                }
            }
        }
    }

    /**
     * Replaces the panel's source text; valid only after the views are bound.
     */
    public void setText(Spanned instructions) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        commonSourceTextView.setText(instructions);
    }

    /**
     * Resets only the fields; the view is neither moved nor hidden. The next show() then takes the
     * first-show path again with a zero offset.
     */
    public void reset() {
        state = InstructionsState.START;
        offsetX = 0;
        offsetY = 0;
        downX = 0;
        downY = 0;
    }

    public void show() {
        // Must run first, because the branches below depend on the state it picks. If the state is
        // already a shown state, it stays unchanged.
        updateStateOnShow();

        if (state == InstructionsState.FIRST_EVER || state == InstructionsState.FIRST_ON_ACTIVITY) {
                // The first-time path jumps straight to the stored offset at full scale and then
                // fades in from alpha 0.
                instructionsLayout.setTranslationX(offsetX);
                instructionsLayout.setTranslationY(offsetY);
                instructionsLayout.setScaleX(1.0f);
                instructionsLayout.setScaleY(1.0f);
                instructionsLayout.setAlpha(0.0f);

                if (state == InstructionsState.FIRST_EVER) {
                    dragIndicatorView.setVisibility(View.GONE);
                    closeView.setVisibility(View.GONE);
                    helpTextView.setText(languageService.get(Str.LAN_TAP_TO_HIDE));
                } else if (state == InstructionsState.FIRST_ON_ACTIVITY) {
                    dragIndicatorView.setVisibility(View.GONE);
                    closeView.setVisibility(View.GONE);
                    helpTextView.setText("");
                }

                instructionsLayout.animate()
                        .alpha(1.0f)
                        .setListener(new InstructionsShownListener(this));

        } else {
            // Later shows grow the panel from the collapsed hide position back to the last dragged
            // offset.
            instructionsLayout.animate()
                    .translationX(offsetX)
                    .translationY(offsetY)
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setListener(new InstructionsShowAnimationListener(this));
        }

        // The parent is tinted only for the first-time states; hide() clears it again for any
        // state other than START.
        if (state == InstructionsState.FIRST_EVER || state == InstructionsState.FIRST_ON_ACTIVITY) {
            final View rootParent = (View)instructionsLayout.getParent();
            rootParent.setBackgroundResource(R.drawable.activityInstructionDialogOutsideBlurColor);
        }
    }

    @Click
    final void onCloseClicked() {
        hide();
    }

    public void hide() {
            // The target translation puts the panel's centre at x = 0 of the parent and 48 dp
            // below its top, because left + width/2 - left - width/2 = 0. Together with scale 0
            // and alpha 0, the panel shrinks to that point.
            instructionsLayout.animate()
                    .translationX(-instructionsLayout.getLeft() - instructionsLayout.getWidth() / 2)
                    .translationY(-instructionsLayout.getTop() - instructionsLayout.getHeight() / 2 + Utils.dpToPixels(getActivity(), 48))
                    .scaleX(0.0f)
                    .scaleY(0.0f)
                    .alpha(0.0f)
                    .setListener(new InstructionsHideAnimationListener(this));

        if (state != InstructionsState.START) {
            final View rootParent = (View)instructionsLayout.getParent();
            rootParent.setBackgroundResource(0);
        }

        // Only FIRST_EVER and FIRST_SECOND_ON_ACTIVITY write a "seen" flag, so the next show of
        // that stage picks the non-first variant. START is never changed here, so the hide() in
        // initViews does not advance the state.
        if (state == InstructionsState.FIRST_EVER) {
            prefsStorage.setHasSeenFirstActivityInstructionsBefore(true);
            state = InstructionsState.HIDDEN;
        } else if (state == InstructionsState.FIRST_SECOND_ON_ACTIVITY) {
            prefsStorage.setHasSeenSecondActivityInstructionsBefore(true);
            state = InstructionsState.HIDDEN;
        } else if (state != InstructionsState.START) {
            state = InstructionsState.HIDDEN;
        }

        logState();
    }

    /**
     * Example for a new user: show gives FIRST_EVER; hide gives HIDDEN and sets the first flag;
     * show gives FIRST_SECOND_ON_ACTIVITY; hide sets the second flag; a later show from HIDDEN
     * gives SECOND_ON_ACTIVITY.
     */
    protected void updateStateOnShow() {
        if (state == InstructionsState.START) {
            if (prefsStorage.hasSeenFirstActivityInstructionsBefore()) {
                state = InstructionsState.FIRST_ON_ACTIVITY;
            } else {
                state = InstructionsState.FIRST_EVER;
            }
        } else if (state == InstructionsState.HIDDEN) {
            if (prefsStorage.hasSeenSecondActivityInstructionsBefore()) {
                state = InstructionsState.SECOND_ON_ACTIVITY;
            } else {
                state = InstructionsState.FIRST_SECOND_ON_ACTIVITY;
            }
        }

        logState();
    }

    private void logState() {
        EFLogger.d(TAG, state.toString());
    }

    public void notifyDidShow() {
        // getActivity() is null once the fragment is detached; the notification is then skipped.
        final ActivityInstructionsCallback callback = (ActivityInstructionsCallback)getActivity();
        if (callback != null) {
            callback.onDidShow();
        }
    }

    public void notifyDidHide() {
        final ActivityInstructionsCallback callback = (ActivityInstructionsCallback)getActivity();
        if (callback != null) {
            callback.onDidHide();
        }
    }

    /**
     * onAttach requires the host activity to implement this.
     */
    public interface ActivityInstructionsCallback {

        public void onDidShow();

        public void onDidHide();

        public void onDragged();

        public void onDragEnded();

    }
}
