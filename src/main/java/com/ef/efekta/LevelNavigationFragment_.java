/*
 * Completes LevelNavigationFragment by inflating the level navigation layout when the parent
 * returns no view, binding the parent's view fields by id in onViewCreated, and sending clicks on
 * the confirm and cancel buttons to onConfirmClick and onCancelClick. setTexts and
 * onLanguageChanged are overridden to post to a Handler, so the parent's code runs later on the
 * looper of the thread that built the fragment, whichever thread made the call.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

public final class LevelNavigationFragment_ extends LevelNavigationFragment
{
    private View contentView_;

    private Handler handler_ = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent is kept as is; only a null result causes the layout to be
        // inflated, and contentView_ is used for every later id lookup.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.level_navigation, container, false);
        }
        return contentView_;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Several resource ids differ from the field names, such as cancelButton bound from
        // cancelChangeLevel and levelGrid from levelNavigationGridView; fields whose id is missing
        // stay null.
        cancelButton = ((Button) findViewById(R.id.cancelChangeLevel));
        confirmButton = ((Button) findViewById(R.id.confirmChangeLevel));
        confirmationView = findViewById(R.id.confirmationView);
        progressView = findViewById(R.id.levelNavigationProgressView);
        confirmationMessage = ((TextView) findViewById(R.id.confirmationMessage));
        confirmationTitle = ((TextView) findViewById(R.id.confirmationTitle));
        levelGrid = ((GridView) findViewById(R.id.levelNavigationGridView));
        {
            View view_ = findViewById(R.id.confirmChangeLevel);
            if (view_!= null) {
                view_.setOnClickListener(new LevelNavigationFragment_.ConfirmClick());
            }
        }
        {
            View view_ = findViewById(R.id.cancelChangeLevel);
            if (view_!= null) {
                view_.setOnClickListener(new LevelNavigationFragment_.CancelClick());
            }
        }
    }

    /**
     * Looks only inside contentView_ and returns null until onCreateView has stored a view.
     */
    public final View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    public static LevelNavigationFragment_ .FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public final void setTexts() {
        // Because the parent's onCreate calls setTexts, this defers that call instead of writing
        // to the text views at once.
        handler_.post(new LevelNavigationFragment_.SetTextsRunnable());
    }

    @Override
    public final void onLanguageChanged() {
        // Posting means the language service may call this from any thread; the texts and grid are
        // refreshed only when the handler's looper runs the Runnable.
        handler_.post(new LevelNavigationFragment_.LanguageChangedRunnable());
    }

    public class ConfirmClick
        implements OnClickListener
    {


        public void onClick(View view) {
            LevelNavigationFragment_.this.onConfirmClick();
        }

    }

    public class CancelClick
        implements OnClickListener
    {


        public void onClick(View view) {
            LevelNavigationFragment_.this.onCancelClick();
        }

    }

    public static class FragmentBuilder_ {

        private Bundle args_ = new Bundle();

        private FragmentBuilder_() {
        }

        public LevelNavigationFragment build() {
            LevelNavigationFragment_ fragment_ = new LevelNavigationFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    public class SetTextsRunnable
        implements Runnable
    {


        public void run() {
            // Calls the parent's implementation through super, since the override here would only
            // post the work again.
            LevelNavigationFragment_.super.setTexts();
        }

    }

    public class LanguageChangedRunnable
        implements Runnable
    {


        public void run() {
            // Runs the parent's onLanguageChanged, whose setTexts call goes back through the
            // override and is posted again, so the texts update one message after the grid
            // refresh.
            LevelNavigationFragment_.super.onLanguageChanged();
        }

    }

}
