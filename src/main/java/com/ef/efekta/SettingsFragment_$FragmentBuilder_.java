package com.ef.efekta;

import android.os.Bundle;

/**
 * Creates SettingsFragment_ instances carrying an argument bundle, empty unless filled elsewhere.
 */
public class SettingsFragment_$FragmentBuilder_ {
    private Bundle args = new Bundle();

    SettingsFragment_$FragmentBuilder_() {}

    public SettingsFragment build() {
        SettingsFragment_ fragment_ = new SettingsFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }
}
