/*
 * Shows the course levels as a grid of four columns and at least five rows, filled column by
 * column, and lets the user pick one through a confirmation panel that slides in over the grid.
 * onAttach creates the adapter and requires the activity to be a LevelChangedListener; onStart
 * sizes the grid from the level count and connects the adapter, which reads rowCount, columnCount,
 * levelCount and courseUi straight from the fragment. On confirm the activity is told first, the
 * panel slides away and hiddenConfirmationRunnable runs when that animation ends. Texts come from
 * the language service, which the fragment listens to from onCreate until onDestroy.
 */
package com.ef.efekta;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageChangeListener;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.uiadapter.CourseUiAdapter;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.widget.EFStyledTextView;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

@EFragment(R.layout.level_navigation)
public class LevelNavigationFragment
    extends Fragment
    implements LanguageChangeListener
{

    static final String TAG = LevelNavigationFragment.class.getName();
    /**
     * Passed to hideConfirmationViewAndRun on cancel, when no page is selected and when the
     * fragment becomes invisible; being static, one instance is shared by every fragment.
     */
    private static final Runnable dismissRunnable = new NoOpRunnable();
    CourseUiAdapter courseUi;
    GridAdapter gridAdapter;
    int rowCount;
    int columnCount;
    int levelCount;
    int pendingLevelIndex;
    LevelChangedListener levelChangedListener;
    LanguageService languageService;
    @ViewById
    TextView confirmationTitle;
    @ViewById
    TextView confirmationMessage;
    @ViewById
    Button cancelButton;
    @ViewById
    Button confirmButton;
    @ViewById
    View confirmationView;
    @ViewById
    View progressView;
    @ViewById
    GridView levelGrid;

    /**
     * Holds this fragment and is run after the hide animation that follows a confirm click.
     */
    Runnable hiddenConfirmationRunnable = new LevelNavigationConfirmRunnable(LevelNavigationFragment.this);

    public LevelNavigationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        languageService = ServiceProvider.getLanguageService();
        languageService.addLanguageChangeListener(this);
        // setTexts writes to the view fields, so they must be bound before it runs; the subclass
        // overrides it to post the work rather than run it at once.
        setTexts();
    }

    @Override
    public void onStart() {
        super.onStart();
        EFLogger.d(TAG, "start");
        courseUi = CourseUiProxy.getInstance();
        levelCount = courseUi.getLevelList().size();
        // at least five rows, more until four columns hold every level
        rowCount = 5;
        // With 18 levels, 5 * 4 = 20 already holds them all, so rowCount stays 5; with 22 levels,
        // 20 < 22 adds one row and 6 * 4 = 24 stops the loop.
        while (rowCount * 4 < levelCount) {
            rowCount++;
        }

        // columnCount must be set before setAdapter, because the adapter's getCount returns
        // rowCount * columnCount.
        columnCount = 4;
        levelGrid.setNumColumns(columnCount);
        levelGrid.setAdapter(gridAdapter);
        levelGrid.setOnItemClickListener(new LevelNavigationItemClickListener(LevelNavigationFragment.this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the addLanguageChangeListener call in onCreate, so the service stops calling
        // back into a destroyed fragment.
        languageService.removeLanguageChangeListener(this);
    }

    @UiThread
    void setTexts()
    {
        confirmButton.setText(languageService.get(Str.LAN_CONFIRM));
        cancelButton.setText(languageService.get(Str.LAN_CANCEL));
        confirmationMessage.setText(languageService.get(Str.LAN_RECOMMENDFINISHEDINORDER));
        confirmationTitle.setText(languageService.get(Str.LAN_SURECHANGELEVEL));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    @UiThread
    public void onLanguageChanged()
    {
        setTexts();
        // Makes the grid call getView again, which reads each level name and the active level
        // index afresh.
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Made here with the activity as its Context, before onStart passes it to the grid.
        gridAdapter = new GridAdapter(this, activity);

        try {
            // A host that does not implement LevelChangedListener fails at once, with a message
            // naming the activity, instead of failing later on a confirm click.
            levelChangedListener = (LevelChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LevelChangedListener");
        }
    }

    @Click
    final void onConfirmClick()
    {
        // The activity is told before the panel starts hiding, and the progress view is shown at
        // once, while the follow-up runnable waits for the animation to end.
        levelChangedListener.onLevelWillChange();
        hideConfirmationViewAndRun(hiddenConfirmationRunnable);
        progressView.setVisibility(View.VISIBLE);
    }

    @Click
    final void onCancelClick()
    {
        hideConfirmationViewAndRun(dismissRunnable);
    }

    void showConfirmationView()
    {
        // The confirm button and the cancel text are restored because showSorryLevelLockedView
        // hides the button and turns cancel into OK.
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setText(languageService.get(Str.LAN_CANCEL));
        String sureChangeLevelString = courseUi.getSureChangeLevelString();
        confirmationTitle.setText(sureChangeLevelString);
        String recommendFinishInOrderString = courseUi.getRecommendFinishInOrderString();
        confirmationMessage.setText(recommendFinishInOrderString);
        confirmationView.setVisibility(View.VISIBLE);
        // Slides the panel back to its resting position; clearing the listener stops an end
        // listener left by an earlier hide from firing when this animation ends.
        confirmationView.animate().translationY(0).setListener(null);
        // The grid stays disabled while the panel is shown, so no other level can be picked until
        // it is dismissed.
        levelGrid.setEnabled(false);
    }

    void onInitialProgress()
    {
        progressView.setVisibility(View.VISIBLE);
    }

    void onGridNoPageSelected()
    {
        hideConfirmationViewAndRun(dismissRunnable);
    }

    protected void showSorryLevelLockedView()
    {
        // Same panel as showConfirmationView, but with only one button: confirm is removed from
        // the layout and cancel reads OK.
        confirmButton.setVisibility(View.GONE);
        cancelButton.setText(languageService.get(Str.LAN_COMMON_OK));
        confirmationTitle.setText(languageService.get(Str.LAN_CHRYSALIS_LOCK_LEVEL_TITLE));
        confirmationMessage.setText(languageService.get(Str.LAN_CHRYSALIS_LOCK_LEVEL_MESSAGE));
        confirmationView.setVisibility(View.VISIBLE);
        confirmationView.animate().translationY(0).setListener(null);
        levelGrid.setEnabled(false);
    }

    /*
    * Animate hiding confirmation view and then run the specified <code>Runnable</code>
    * when the animation finished.
    *
    * */
    public void hideConfirmationViewAndRun(Runnable runnable)
    {
        // Moves the panel up by its own height, so it ends just above its resting position; the
        // runnable is handed to the end listener along with this fragment.
        confirmationView.
                animate().
                translationY(-confirmationView.getHeight()).
                setListener(new LevelNavigationAnimationEndListener(LevelNavigationFragment.this, runnable));
        // The grid is enabled again at once, not when the animation ends.
        levelGrid.setEnabled(true);
    }


    /**
     * Holds no data of its own: each call reads the fragment's fields, so the grid shows whatever
     * those fields hold when it draws.
     */
    public static class GridAdapter extends BaseAdapter
    {
        private Context context;
        private LevelNavigationFragment fragment;

        public GridAdapter(LevelNavigationFragment fragment, Context ctx) {
            this.fragment = fragment;
            context = ctx;
        }

        @Override
        public int getCount() {
            // Counts every cell of the full grid, so with 18 levels in a 5 by 4 grid there are 20
            // cells and two of them are empty.
            return fragment.rowCount * fragment.columnCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View cellView = convertView;

            // Maps the grid position to a level index, which is -1 for cells past the last level.
            int levelToDraw = fragment.getLevelIndexForPosition(position);

            if (levelToDraw == -1)
            {
                //TODO view is recreated -- optimize this
                cellView = new View(context);
                cellView.setVisibility(View.GONE);
                cellView.setMinimumHeight(Utils.dpToPixels(context, 40));
            }
            else if (!(convertView instanceof TextView))
            {
                // Builds a new text cell whenever the recycled view is not a TextView, which
                // covers a null convertView and an empty placeholder cell.
                EFStyledTextView b = new EFStyledTextView(context, null);
                cellView = b;

                // Looks up a resource id named "li" plus the one-based level number, so level
                // index 0 asks for "li1"; getIdentifier returns 0 when no such id exists.
                cellView.setId(fragment.getResources().getIdentifier("li" + (levelToDraw + 1), "id", context.getPackageName()));

                b.setText(fragment.courseUi.getLevelList().get(levelToDraw).getName());
                b.setMaxLines(1);

                b.setMinimumHeight(Utils.dpToPixels(context, 40));
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                b.resetTextSize();
                b.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                //TODO colors
                if (fragment.courseUi.getActiveLevelIndex() == levelToDraw) {
                    b.setTextColor(Color.parseColor("#008DDE"));
                    b.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                } else {
                    b.setTextColor(Color.parseColor("#949494"));
                    b.setTypeface(Typeface.SANS_SERIF);
                }
            }
            else if (convertView instanceof TextView)
            {
                // A recycled TextView only gets new text, color and typeface; its id, size and
                // gravity stay as they were set when it was created.
                TextView textView = (TextView) convertView;

                textView.setText(fragment.courseUi.getLevelList().get(levelToDraw).getName());

                //TODO colors
                if (fragment.courseUi.getActiveLevelIndex() == levelToDraw) {
                    textView.setTextColor(Color.parseColor("#008DDE"));
                    textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                } else {
                    textView.setTextColor(Color.parseColor("#949494"));
                    textView.setTypeface(Typeface.SANS_SERIF);
                }
            }
            return cellView;
        }
    }

    int getLevelIndexForPosition(int position)
    {
        // levels are laid out column by column
        int levelIndex = position == 0 ? 0 : (position % columnCount * rowCount + position / columnCount );
        // With 18 levels, position 19 maps to 3 * 5 + 4 = 19, which is out of range and becomes
        // -1.
        if (levelIndex >= levelCount) {
            levelIndex = -1;
        }
        return levelIndex;
    }

    public float getHeightPrediction()
    {
        // Allows 54dp per row, so the usual 5 rows come to 270dp, converted to pixels for the
        // current activity.
        return Utils.dpToPixels(getActivity(), 54) * rowCount;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check lets this run before the views are bound, when there is no panel to hide
        // yet.
        if (!isVisibleToUser && confirmationView != null) {
            hideConfirmationViewAndRun(dismissRunnable);
        }
    }

    public void notifyDataChanged()
    {
        gridAdapter.notifyDataSetChanged();
    }

    public void hideProgressView()
    {
        progressView.setVisibility(View.GONE);
    }
}
