package com.ef.efekta;

import android.os.Bundle;

public class AppResetFragment_$FragmentBuilder_ {

    private Bundle args;

    /**
     * The byte parameter only allows package access to construction. Its value is ignored.
     */
    AppResetFragment_$FragmentBuilder_(byte marker) {
        this();
    }

    private AppResetFragment_$FragmentBuilder_() {
        args = new Bundle();
    }

    /**
     * Always returns the binding subclass, with an empty arguments bundle.
     */
    public AppResetFragment build() {
        AppResetFragment_ fragment_ = new AppResetFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }
}
