/*
 * Subclass of AppAboutFragment that supplies its view and binds its fields and listeners.
 * onCreateView keeps any view the base returns and otherwise inflates settings_app_about.
 * onViewCreated binds the three text views and makes the back text clickable. It then calls
 * initViews, which fills them. The static builder gives each new fragment an empty argument
 * Bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

public final class AppAboutFragment_
    extends AppAboutFragment
{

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
            rootView = inflater.inflate(R.layout.settings_app_about, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        versionTextView = ((TextView) findViewById(R.id.aboutAppVersionTextView));
        backTextView = ((TextView) findViewById(R.id.backTextView));
        legalText = ((TextView) findViewById(R.id.aboutText));
        // The back label is both the text field and the click target; a click pops the back stack
        // through onBackClicked.
        View view_ = findViewById(R.id.backTextView);
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    AppAboutFragment_.this.onBackClicked();
                }

            });
        }
        // Must follow the bindings, because the text setup writes to all three fields.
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

    public static AppAboutFragment_.FragmentBuilder_ builder() {
        return new AppAboutFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        public AppAboutFragment build() {
            AppAboutFragment_ fragment_ = new AppAboutFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
