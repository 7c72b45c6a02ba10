package com.ef.efekta;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

/**
 * Step summary with its layout inflation, view binding and main-looper posting added around the
 * base code.
 */
public final class StepSummaryFragment_
    extends StepSummaryFragment
{

    /**
     * Set by onCreateView and read by every findViewById call below.
     */
    private View rootView;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that built the
     * fragment. Both overrides below post to that looper.
     */
    private Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The step_summary layout is inflated only when the base returns no view. attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.step_summary, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields are bound only after super.onViewCreated returns, so base code running
        // inside that call still sees them unset.
        summaryView = findViewById(R.id.summaryView);
        summaryTitleTextView = ((TextView) findViewById(R.id.summaryTitleTextView));
        summarySubtitleTextView = ((TextView) findViewById(R.id.summarySubtitleTextView));
        checkmarkViewGroup = ((LinearLayout) findViewById(R.id.checkmarkViewGroup));
        summaryInfoTextView = ((TextView) findViewById(R.id.summaryInfoTextView));
        orTextView = ((TextView) findViewById(R.id.orTextView));
        retryButton = ((Button) findViewById(R.id.retryButton));
        // The next-step button has the layout id primaryButton.
        nextStepButton = ((Button) findViewById(R.id.primaryButton));
        closeButton = ((Button) findViewById(R.id.closeButton));
    }

    /**
     * Returns null until onCreateView has stored rootView.
     */
    public final View findViewById(int resId) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(resId);
    }

    @Override
    public final void showSummaryView() {
        // The base method runs later on the handler's looper, not within this call. A
        // RuntimeException it throws is logged there, not rethrown here.
        handler.post(new StepSummaryShowRunnable(this));
    }

    @Override
    public final void hideSummaryView() {
        handler.post(new StepSummaryHideRunnable(this));
    }

    // Called by the posted runnables to run the base implementations.
    void super$showSummaryView() {
        super.showSummaryView();
    }

    void super$hideSummaryView() {
        super.hideSummaryView();
    }

}
