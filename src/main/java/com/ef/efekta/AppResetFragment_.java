/*
 * Subclass that inflates the reset-confirmation layout and binds the confirm text, confirm button
 * and back text by id. It attaches separate click listeners to the confirm button and the back
 * view, then calls setupViews so the texts are filled. builder() returns an instance of this
 * subclass with an empty arguments bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

public final class AppResetFragment_
    extends AppResetFragment {

    private View rootView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The base class's view is kept when it returns one; otherwise settings_app_reset is
        // inflated with attachToRoot false, so the fragment manager adds it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.settings_app_reset, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmText = ((TextView) findViewById(R.id.resetConfirmText));
        confirmButton = ((Button) findViewById(R.id.resetConfirmButton));
        backText = ((TextView) findViewById(R.id.backTextView));
        View resetConfirmButton = findViewById(R.id.resetConfirmButton);
        if (resetConfirmButton!= null) {
            // The confirm and back views get separate listeners.
            resetConfirmButton.setOnClickListener(new ResetConfirmClickListener(this));
        }
        View backTextView = findViewById(R.id.backTextView);
        if (backTextView!= null) {
            backTextView.setOnClickListener(new ResetBackClickListener(this));
        }
        // Must run after the three fields are bound, because refreshTexts writes to each of them.
        setupViews();
    }

    /**
     * Looks only inside this fragment's own root view, and returns null before onCreateView has
     * run.
     */
    public final View findViewById(int id) {
        return ((rootView == null)?null:rootView.findViewById(id));
    }

    public static AppResetFragment_.FragmentBuilder_ builder() {
        return new AppResetFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args;

        private FragmentBuilder_() {
            args = new Bundle();
        }

        public AppResetFragment build() {
            AppResetFragment_ fragment_ = new AppResetFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
