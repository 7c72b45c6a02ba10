/*
 * Subclass that does NewUnitFragment's view binding and click wiring. onCreateView inflates the
 * layout when the parent returns no view and keeps it as the root. onViewCreated then looks up
 * each view field by id, attaches the tile and background click handlers, and calls setupViews
 * last. findViewById searches only that root. builder() creates instances that carry an argument
 * Bundle.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;

public final class NewUnitFragment_
    extends NewUnitFragment
{

    private View rootView_;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final android.view.LayoutInflater inflater, final android.view.ViewGroup container, final Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the layout is inflated here without
        // attaching it to the container.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.activity_test_animations, container, false);
        }
        return rootView_;
    }

    @Override
    public final void onViewCreated(final android.view.View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        upperLeftTile = ((LessonTileView) findViewById(R.id.upperLeft));
        lowerRightTile = ((LessonTileView) findViewById(R.id.lowerRight));
        unitDescriptionView = ((TextView) findViewById(R.id.unitDescr));
        centerMenuLinear = ((LinearLayout) findViewById(R.id.centerMenuLinear));
        unitScoreView = findViewById(R.id.unitScore);
        lowerLeftTile = ((LessonTileView) findViewById(R.id.lowerLeft));
        unitPassTextView = ((TextView) findViewById(R.id.unitPassTextView));
        centerMenuList = ((LinearLayout) findViewById(R.id.centerMenuList));
        unitTitleView = ((TextView) findViewById(R.id.unitTitle));
        upperRightTile = ((LessonTileView) findViewById(R.id.upperRight));
        scoreImageView = ((ImageView) findViewById(R.id.scoreImageSmallLayout));
        // Each click target is looked up again and wired only if found; clicks on centerMenuLinear
        // close the menu.
        View view_upperLeft = findViewById(R.id.upperLeft);
        if (view_upperLeft!= null) {
            view_upperLeft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onUpperLeftTileClick();
                }

            });
        }
        View view_lowerLeft = findViewById(R.id.lowerLeft);
        if (view_lowerLeft!= null) {
            view_lowerLeft.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onLowerLeftTileClick();
                }

            });
        }
        View view_centerMenuLinear = findViewById(R.id.centerMenuLinear);
        if (view_centerMenuLinear!= null) {
            view_centerMenuLinear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackgroundClick();
                }

            });
        }
        View view_upperRight = findViewById(R.id.upperRight);
        if (view_upperRight!= null) {
            view_upperRight.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onUpperRightTileClick();
                }

            });
        }
        View view_lowerRight = findViewById(R.id.lowerRight);
        if (view_lowerRight!= null) {
            view_lowerRight.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onLowerRightTileClick();
                }

            });
        }
        // Runs last, once every view field and click handler is in place.
        setupViews();
    }

    /**
     * Returns null until onCreateView has stored the root view.
     */
    public final View findViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * build attaches the builder's Bundle as the fragment's arguments. Nothing here puts a section
     * number in it, so getInt reads 0 and the page shows the first unit.
     */
    public static class FragmentBuilder_ {

        private Bundle args = new Bundle();

        private FragmentBuilder_() {
        }

        public NewUnitFragment build() {
            NewUnitFragment_ fragment_ = new NewUnitFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
