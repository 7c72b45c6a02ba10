package com.ef.efekta;

import android.os.Bundle;

public class NewUnitFragment_$FragmentBuilder_ {

    private Bundle args = new Bundle();

    NewUnitFragment_$FragmentBuilder_(byte b) {
        this();
    }

    private NewUnitFragment_$FragmentBuilder_() {
    }

    /**
     * The fragment receives an empty argument bundle, so ARG_SECTION_NUMBER must be added before
     * setupViews reads it, or it defaults to 0.
     */
    public NewUnitFragment build() {
        NewUnitFragment_ fragment_ = new NewUnitFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }

}
