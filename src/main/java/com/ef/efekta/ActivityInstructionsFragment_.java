/*
 * Subclass of ActivityInstructionsFragment that supplies its view, binds its fields and wires its
 * listeners. onCreateView keeps any view the base returns and otherwise inflates
 * activity_instructions_fragment. onViewCreated looks up the five views in that root and wires the
 * close click and the panel touch listener. Only after that does it call initViews, which reads
 * the bound fields. The static builder gives each new fragment an empty argument Bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

public final class ActivityInstructionsFragment_
    extends ActivityInstructionsFragment
{

    /**
     * Set in onCreateView; every lookup in onViewCreated depends on it.
     */
    private View rootView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container.
            rootView = inflater.inflate(R.layout.activity_instructions_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonSourceTextView = ((TextView) findViewById(R.id.commonSourceText));
        // The panel (id commonSource) is bound to instructionsLayout; show, hide and the drag code
        // move and scale this view.
        instructionsLayout = ((RelativeLayout) findViewById(R.id.commonSource));
        helpTextView = ((TextView) findViewById(R.id.helpText));
        closeView = ((ImageView) findViewById(R.id.close));
        dragIndicatorView = ((ImageView) findViewById(R.id.dragIndicator));
        View view_ = findViewById(R.id.close);
        if (view_!= null) {
            // A close click goes through onCloseClicked, which calls hide().
            view_.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    ActivityInstructionsFragment_.this.onCloseClicked();
                }

            });
        }
        view_ = findViewById(R.id.commonSource);
        if (view_!= null) {
            view_.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes every event on the panel, so it keeps receiving the
                    // move and up events that follow a touch-down.
                    ActivityInstructionsFragment_.this.handleTouch(motionEvent);
                    return true;
                }

            });
        }
        // Must come last: initViews calls hide(), which uses instructionsLayout and the root view,
        // so every field has to be bound first.
        initViews();
    }

    /**
     * Returns null before onCreateView or when the id is not in this fragment's root.
     */
    public final View findViewById(int resId) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(resId);
    }

    public static ActivityInstructionsFragment_.FragmentBuilder_ builder() {
        return new ActivityInstructionsFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        /**
         * Returns the fragment typed as its base class, with the builder's Bundle set as its
         * arguments.
         */
        public ActivityInstructionsFragment build() {
            ActivityInstructionsFragment_ fragment_ = new ActivityInstructionsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
