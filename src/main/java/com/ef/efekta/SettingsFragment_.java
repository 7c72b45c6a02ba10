/*
 * Concrete SettingsFragment subclass that does the view work the annotations call for. It inflates
 * the settings layout, binds every annotated view field by id, attaches click listeners, then
 * calls populateViews. Lookups go through rootView, so they work only after onCreateView has run.
 * A nested builder creates instances that carry an argument bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

public final class SettingsFragment_
    extends SettingsFragment
{

    private View rootView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the settings layout is inflated here.
        // attachToRoot is false because the fragment manager adds the view to container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.settings, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens in onViewCreated, after rootView is set and before populateViews, which
        // reads these fields.
        userNameTextView = ((TextView) findViewById(R.id.userNameTextView));
        levelTitleTextView = ((TextView) findViewById(R.id.levelTitleTextView));
        networkTrafficCheckbox = ((ImageView) findViewById(R.id.networkTrafficProtectCheckboxButton));
        aboutButton = ((Button) findViewById(R.id.aboutButton));
        courseTitleTextView = ((TextView) findViewById(R.id.courseTitleTextView));
        studyingTextView = ((TextView) findViewById(R.id.studyingTextView));
        resetButton = ((Button) findViewById(R.id.resetButton));
        mediaProxyItem = findViewById(R.id.mediaProxyItem);
        networkTrafficItem = findViewById(R.id.networkTrafficProtectItem);
        mediaProxyButton = ((Button) findViewById(R.id.mediaProxyItemButton));
        mediaProxyCheckbox = ((ImageView) findViewById(R.id.mediaProxyItemCheckboxButton));
        languageButton = ((Button) findViewById(R.id.languageButton));
        logoutButton = ((Button) findViewById(R.id.logoutButton));
        networkTrafficButton = ((Button) findViewById(R.id.networkTrafficProtectButton));
        qaToolButton = ((Button) findViewById(R.id.qaToolButton));
        {
            // Each listener is given this fragment. A view that is absent from the layout is
            // skipped instead of causing a NullPointerException.
            View view_ = findViewById(R.id.mediaProxyItemButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsMediaProxyItemClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.qaToolButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsQaToolClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.resetButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsResetClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.mediaProxyItem);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsMediaProxyButtonClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.networkTrafficProtectItem);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsNetworkTrafficButtonClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.mediaProxyItemCheckboxButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsMediaProxyCheckboxClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.logoutButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsLogoutClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.aboutButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsAboutClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.languageButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsLanguageClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.networkTrafficProtectCheckboxButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsNetworkTrafficCheckboxClickListener(this));
            }
        }
        {
            View view_ = findViewById(R.id.networkTrafficProtectButton);
            if (view_!= null) {
                view_.setOnClickListener(new SettingsNetworkTrafficItemClickListener(this));
            }
        }
        // Called last so every field and listener is in place before labels and icons are set.
        populateViews();
    }

    /**
     * Searches only this fragment's view tree and returns null before onCreateView has set
     * rootView.
     */
    public final View findViewById(int id) {
        return ((rootView == null)?null:rootView.findViewById(id));
    }

    /**
     * Static entry point for callers outside the package, since the builder's constructor is
     * package-private.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ {
        /**
         * Each builder holds one bundle, and build hands that same bundle to every fragment it
         * creates.
         */
        private Bundle args = new Bundle();

        FragmentBuilder_() {}

        /**
         * Returns the subclass typed as SettingsFragment, so callers get the version with bound
         * views.
         */
        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
