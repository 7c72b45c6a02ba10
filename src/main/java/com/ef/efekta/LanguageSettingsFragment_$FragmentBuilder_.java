package com.ef.efekta;

import android.os.Bundle;

/**
 * Fragment Builder for {@link com.ef.efekta.LanguageSettingsFragment
 * LanguageSettingsFragment}.
 * Call {@link #build()} to get the fragment instance.
 * 
 */
public class LanguageSettingsFragment_$FragmentBuilder_ {

    private Bundle args = new Bundle();

    /**
     * The byte argument only selects this package-visible constructor.
     */
    LanguageSettingsFragment_$FragmentBuilder_(byte unused) {
        this();
    }

    private LanguageSettingsFragment_$FragmentBuilder_() {
    }

    /**
     * Build the fragment with this builder arguments.
     * 
     * @return The corresponding {@link com.ef.efekta.LanguageSettingsFragment
     *         LanguageSettingsFragment}.
     */
    public LanguageSettingsFragment build() {
        LanguageSettingsFragment_ fragment_ = new LanguageSettingsFragment_();
        // The fragment gets a Bundle, currently empty, as its arguments.
        fragment_.setArguments(args);
        return fragment_;
    }

}
