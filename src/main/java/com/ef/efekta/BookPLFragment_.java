/*
 * Subclass that inflates book_pl when the base class supplies no view, and binds webContainer and
 * titleText by id once the view exists. It then calls setupViews to set the title. builder()
 * returns an instance of this subclass with an empty arguments bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

public final class BookPLFragment_
    extends BookPLFragment {

    private View rootView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // rootView is kept so findViewById, which returns null until then, can search this
        // fragment's layout.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.book_pl, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webContainer = ((RelativeLayout) findViewById(R.id.boolpl));
        findViewById(R.id.loadingSpinner);
        titleText = ((TextView) findViewById(R.id.bookPLTitleTextView));
        // Runs after binding because setupViews writes to titleText; webContainer must also be
        // bound here before reloadView adds a WebView to it.
        setupViews();
    }

    public final View findViewById(int id) {
        return ((rootView == null)?null:rootView.findViewById(id));
    }

    public static BookPLFragment_.FragmentBuilder_ builder() {
        return new BookPLFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args;

        private FragmentBuilder_() {
            args = new Bundle();
        }

        public BookPLFragment build() {
            BookPLFragment_ fragment_ = new BookPLFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
