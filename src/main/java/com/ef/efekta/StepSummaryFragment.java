/*
 * Turns a list of per-activity pass flags into the summary: one tick or no-tick image per entry, a
 * title and subtitle picked from the pass count, localized labels, and the three button listeners
 * supplied by the caller. Visibility is kept apart from content: setUserVisibleHint only shows or
 * hides summaryView, while configSummaryView only fills it. All texts come from the language
 * service, looked up again on each configuration call.
 */
package com.ef.efekta;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;

/**
 * Step summary shown over the web area: the step state, a tick per activity, and the retry, next
 * step and close buttons. The host shows and hides it through setUserVisibleHint.
 */
@EFragment(R.layout.step_summary)
public class StepSummaryFragment extends Fragment {

    @ViewById View summaryView;
    @ViewById TextView summaryTitleTextView;
    @ViewById TextView summarySubtitleTextView;
    @ViewById LinearLayout checkmarkViewGroup;
    @ViewById TextView summaryInfoTextView;
    @ViewById TextView orTextView;
    @ViewById Button retryButton;
    /**
     * These ids differ from the field names, so they are given explicitly; the other fields are
     * matched to ids by their own names.
     */
    @ViewById(R.id.primaryButton) Button nextStepButton;
    @ViewById(R.id.closeButton) Button closeButton;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showSummaryView();
        } else {
            hideSummaryView();
        }
    }

    // Posted, so a hint given before the view exists is applied once it does.
    @UiThread
    void showSummaryView() {
        summaryView.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hideSummaryView() {
        summaryView.setVisibility(View.GONE);
    }

    /**
     * Every view field is used without a null check, so this must be called after the fragment's
     * view has been created and bound.
     */
    public void configSummaryView(ArrayList<Boolean> activityPassed, View.OnClickListener retryListener,
            View.OnClickListener nextStepListener, View.OnClickListener closeListener, boolean lastStep) {
        LanguageService languageService = ServiceProvider.getLanguageService();
        int passedCount = 0;
        // Clearing first keeps ticks from piling up when the summary is configured again.
        checkmarkViewGroup.removeAllViews();
        // Each Boolean is unboxed, so a null entry throws; getActivity below also needs the
        // fragment attached.
        for (boolean passed : activityPassed) {
            ImageView checkmark = new ImageView(getActivity());
            checkmark.setImageResource(passed ? R.drawable.activity_summary_tick : R.drawable.activity_summary_no_tick);
            checkmarkViewGroup.addView(checkmark);
            passedCount = passed ? passedCount + 1 : passedCount;
        }
        // The same rule as StepActivity.computeStepState: passing needs 60% of the activities,
        // rounded up, and one short is ALMOST.
        int remainingNumber = (int) Math.ceil(activityPassed.size() * 60f / 100f) - passedCount;
        // Continuing the example: 2 is TRY_AGAIN, 1 is ALMOST, and at zero or below a full pass
        // picks PERFECT over PASS; an empty list also yields PERFECT, as 0 of 0 passed.
        StepState state = remainingNumber > 1 ? StepState.TRY_AGAIN : remainingNumber == 1 ? StepState.ALMOST
                : passedCount == activityPassed.size() ? StepState.PERFECT : StepState.PASS;
        switch (state) {
            case PERFECT:
                summaryTitleTextView.setText(languageService.get(Str.LAN_PERFECT));
                summarySubtitleTextView.setText(languageService.get(Str.LAN_SUMMARY_PASS_MAX));
                break;
            case PASS:
                summaryTitleTextView.setText(languageService.get(Str.LAN_CONGRATULATIONS));
                summarySubtitleTextView.setText(languageService.get(Str.LAN_SUMMARY_PASS_NORMAL));
                break;
            case ALMOST:
                summaryTitleTextView.setText(languageService.get(Str.LAN_SUMMARY_TITLE_ALMOST_THERE));
                summarySubtitleTextView.setText(languageService.get(Str.LAN_PASS_1_MORE));
                break;
            default:
                summaryTitleTextView.setText(languageService.get(Str.LAN_SUMMARY_TITLE_KEEP_TRYING));
                // The localized text is used as a format pattern filled with remainingNumber, such
                // as 2 when 1 of 4 passed.
                summarySubtitleTextView.setText(String.format(languageService.get(Str.LAN_PASS_X_MORE), remainingNumber));
                break;
        }
        summaryInfoTextView.setText(languageService.get(Str.LAN_INFO_SUBTEXT_1));
        orTextView.setText(languageService.get(Str.LAN_INFO_OR));

        retryButton.setText(languageService.get(Str.LAN_SUMMARY_RETRY));
        // Each call replaces any listener set by an earlier call.
        retryButton.setOnClickListener(retryListener);
        nextStepButton.setText(languageService.get(Str.LAN_SUMMARY_NEXT));
        nextStepButton.setOnClickListener(nextStepListener);
        // There is no next step after the last one.
        nextStepButton.setVisibility(lastStep ? View.GONE : View.VISIBLE);
        closeButton.setText(languageService.get(Str.LAN_SUMMARY_BACK));
        closeButton.setOnClickListener(closeListener);
    }

    public enum StepState {
        PERFECT,
        PASS,
        ALMOST,
        TRY_AGAIN
    }
}
