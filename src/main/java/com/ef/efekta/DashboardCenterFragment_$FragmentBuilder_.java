package com.ef.efekta;

import android.os.Bundle;

/**
 * Creates the subclass with an empty arguments bundle.
 */
public class DashboardCenterFragment_$FragmentBuilder_ {
    private Bundle args;

    DashboardCenterFragment_$FragmentBuilder_() {
        args = new Bundle();
    }

    public DashboardCenterFragment build() {
        // Built as the subclass so the bindings and posted refresh apply.
        DashboardCenterFragment_ fragment_ = new DashboardCenterFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }
}
