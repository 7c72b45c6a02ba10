/*
 * Subclass of ActivityBottomBarFragment that supplies its view, binds bottomBarLayout and defers
 * the base bar updates onto a Handler. onCreateView keeps any view the base class returns and
 * inflates bottom_bar only when there is none. onViewCreated then looks up bottomBarLayout in that
 * root and calls initActionButtons. The overrides of showButtons and setTexts post the base calls
 * to the Handler instead of running them at once. The static builder gives each new fragment an
 * empty argument Bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ef.efekta.englishtown.R;

import java.util.EnumSet;

public final class ActivityBottomBarFragment_
    extends ActivityBottomBarFragment
{

    /**
     * Root view kept by onCreateView; findViewById returns null until it is set.
     */
    private View rootView;
    /**
     * Created with the fragment, so it is tied to the Looper of the thread that constructed the
     * fragment; every posted bar update runs there, in posting order.
     */
    private Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class wins. Inflation passes attachToRoot false because the
        // fragment manager adds the returned view to the container itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bottom_bar, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bottomBarLayout must be set before initActionButtons runs. The lookup needs rootView,
        // which onCreateView assigned earlier in the lifecycle.
        bottomBarLayout = ((RelativeLayout) findViewById(R.id.bottomBarView));
        this.initActionButtons();
    }

    /**
     * Searches only this fragment's own root view. Returns null before onCreateView and when the
     * id is not in that tree.
     */
    public final View findViewById(int resId) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(resId);
    }

    public static ActivityBottomBarFragment_.FragmentBuilder_ builder() {
        return new ActivityBottomBarFragment_.FragmentBuilder_();
    }

    /**
     * Returns at once; the base showButtons runs on a later pass of the handler's queue. The two
     * sets captured here are the caller's own objects, so changes made to them before the post
     * runs are what the base method sees.
     */
    @Override
    public final void showButtons(final EnumSet<ActionButtonType> visibleButtons, final EnumSet<ActionButtonType> enabledButtons) {
        handler.post((
            new Runnable() {
                @Override
                public void run() {
                    ActivityBottomBarFragment_.super.showButtons(visibleButtons, enabledButtons);
                }
            }));
    }

    @Override
    public final void setTexts() {
        // Deferred the same way as showButtons, so a text update posted after a showButtons call
        // runs after it.
        handler.post((new Runnable() {
                @Override
                public void run() {
                    ActivityBottomBarFragment_.super.setTexts();
                }
            }));
    }

    // Bridges to the base implementations for BottomBarUpdateRunnable and BottomBarShowButtonsRunnable.
    void super$setTexts() {
        // Unlike the setTexts override, this runs the base method at once on the caller's thread,
        // with no Handler post.
        super.setTexts();
    }

    void super$showButtons(EnumSet<ActionButtonType> visibleButtons, EnumSet<ActionButtonType> enabledButtons) {
        super.showButtons(visibleButtons, enabledButtons);
    }

    /**
     * The constructor is private, so instances come only from builder().
     */
    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        /**
         * Returns the fragment typed as its base class, with the builder's Bundle set as its
         * arguments.
         */
        public ActivityBottomBarFragment build() {
            ActivityBottomBarFragment_ fragment_ = new ActivityBottomBarFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
