package com.ef.efekta.nativeactivities;

import android.os.Bundle;

public class RolePlayFragment_$FragmentBuilder_
{
    private Bundle args_;

    RolePlayFragment_$FragmentBuilder_() {
        args_ = new Bundle();
    }

    /**
     * Always builds the generated subclass so the view binding above is applied.
     */
    public RolePlayFragment build() {
        RolePlayFragment_ fragment_ = new RolePlayFragment_();
        fragment_.setArguments(args_);
        return fragment_;
    }
}
