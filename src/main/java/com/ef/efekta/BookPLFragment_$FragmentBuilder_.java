package com.ef.efekta;

import android.os.Bundle;

public class BookPLFragment_$FragmentBuilder_ {

    private Bundle args;

    /**
     * The byte parameter only allows package access to construction. Its value is ignored.
     */
    BookPLFragment_$FragmentBuilder_(byte marker) {
        this();
    }

    private BookPLFragment_$FragmentBuilder_() {
        args = new Bundle();
    }

    /**
     * Returns the binding subclass, with empty arguments.
     */
    public BookPLFragment build() {
        BookPLFragment_ fragment_ = new BookPLFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }
}
