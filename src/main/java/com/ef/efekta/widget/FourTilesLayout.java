/*
 * Arranges four tiles in a two-by-two grid and overlays a vertical panel of up to nine option
 * views between them. onFinishInflate finds the tiles by id, attaches TileClickListener to each
 * tile and TileResetClickListener to the panel, and inflates the option views, so it must run
 * before measuring, layout or populateOptions. The listeners share selectedTile, optionsHeight,
 * tiles and container with this class. A click selects a tile, populateOptions fills the panel
 * from the adapter, and onLayout centres the panel using optionsHeight.
 */
package com.ef.efekta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ef.efekta.Utils;
import com.ef.efekta.englishtown.R;

import java.util.ArrayList;

public class FourTilesLayout extends RelativeLayout {

	/**
	 * Returned by getTileIndex when the view is not one of the four tiles, including null.
	 */
	public static final int NONE = -1;

	private static final String TAG = FourTilesLayout.class.getSimpleName();

	private static boolean initialized = false;

	/**
	 * One LayoutParams instance is shared by the option views of every FourTilesLayout;
	 * onFinishInflate sets its 1dp top and bottom margins on each pass.
	 */
	private static final LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);

	private FourTilesOptionsAdapter optionsAdapter;

	private int upperLeftIndex = 0, unusedIndex = 0, upperRightIndex = 1,
		lowerLeftIndex = 2, lowerRightIndex = 3;

	/**
	 * Holds the nine option views made in onFinishInflate; populateOptions may replace a slot with
	 * the view the adapter returns.
	 */
	private ArrayList<View> optionViews = new ArrayList<View>(10);

	/**
	 * Per-tile vertical shift, added to the upper tiles and subtracted from the lower ones in
	 * onLayout; all start at 0.
	 */
	private final int[] tileOffsets = new int[] { 0, 0, 0, 0 };

	/**
	 * Static, so it is filled once by the first inflated instance; the option loop uses only the
	 * first nine of these ten ids.
	 */
	private static int[] tileIds;
	

	/**
	 * Pixel drop from the selection_drop attribute; TileClickListener uses it to shift the
	 * selected tile, and it is part of optionsHeight.
	 */
	int tileOffset;
	/**
	 * Pixel height of the options panel, which onLayout centres vertically and TileClickListener
	 * halves to spread the tiles apart.
	 */
	int optionsHeight;
	/**
	 * Null while no tile is selected; compared by identity against the entries of tiles.
	 */
	View selectedTile;

	View[] tiles;
	LinearLayout container;

	/**
	 * Layout inflated once for each of the nine option views.
	 */
	private int layoutResId;
	private int tileMargin;
	private int optionHeight;

	public FourTilesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read for the layout resource, tile margin, tile offset and option
		// height; missing ones default to 0.
		final TypedArray attributes = context.obtainStyledAttributes(attrs,
			R.styleable.FourTilesLayout);

		try {
			this.layoutResId = attributes
				.getResourceId(R.styleable.FourTilesLayout_center_menu_item_layout, 0);

			this.tileMargin = attributes.getDimensionPixelSize(
				R.styleable.FourTilesLayout_tile_spacing, 0);

			this.tileOffset = attributes.getDimensionPixelSize(
				R.styleable.FourTilesLayout_selection_drop, 0);

			this.optionHeight = attributes.getDimensionPixelSize(
				R.styleable.FourTilesLayout_center_menu_item_height, 0);

			// The panel starts visible but fully transparent, so TileClickListener can show it
			// just by animating alpha.
			this.setAlwaysDrawnWithCacheEnabled(true);
			container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setPadding(0, Utils.dpToPixels(getContext(), 10), 0,
				Utils.dpToPixels(getContext(), 10));
			container.setVisibility(VISIBLE);
			container.setAlpha(0f);
			container
				.setBackgroundColor(getResources().getColor(R.color.centerMenuBackGroundColor));

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

			container.setLayoutParams(layoutParams);
			addView(container);
		} finally {
			attributes.recycle();
		}
	}

	public FourTilesOptionsAdapter getOptionsAdapter() {
		return optionsAdapter;
	}

	public void setOptionsAdapter(FourTilesOptionsAdapter optionsAdapter) {
		this.optionsAdapter = optionsAdapter;
	}

	public View[] getTiles() {
		return tiles;
	}

	/**
	 * For the selected tile, shows the first optionCount of the nine slots and lets the adapter
	 * fill or replace each one, hides the rest, then recomputes optionsHeight. Nothing changes
	 * when no tile is selected, and counts above nine still show only nine views. An adapter must
	 * be set before this runs with a selection.
	 */
	final void populateOptions() {
		int tileIndex = getTileIndex(selectedTile);

		if (tileIndex != NONE) {
			int optionCount = optionsAdapter.getOptionsCount(tileIndex);

			for (int i = 0; i < 9; i++) {
				if (i < optionCount) {
					optionViews.get(i).setVisibility(VISIBLE);
					View v = optionsAdapter.getViewForOption(getTileIndex(selectedTile),
						i,
						optionViews.get(i));
					optionViews.set(i, v);

				} else {
					optionViews.get(i).setVisibility(GONE);
				}
			}

			// Example: optionHeight 40px, 2dp as 4px, 30dp as 60px, tileOffset 20 and three
			// options give 3*(40+4)+20+60 = 212.
			optionsHeight = optionCount *
				(optionHeight + Utils.dpToPixels(getContext(), 2)) + tileOffset +
				Utils.dpToPixels(getContext(), 30);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The layout takes the given sizes whatever the spec mode, so it needs a bounded parent.
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);

		int sidePadding = getSidePadding(w, h);

		// Example: w 1000 and h 600 give side padding 43, so each tile is 457 minus tileMargin
		// wide and 300 minus tileMargin high.
		for (View tile : tiles) {
			tile.measure(MeasureSpec.makeMeasureSpec(
				w / 2 - tileMargin - sidePadding, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(
					(h / 2) - tileMargin, MeasureSpec.EXACTLY));
		}

		container.measure(MeasureSpec.makeMeasureSpec(w,
			MeasureSpec.AT_MOST),
			MeasureSpec.makeMeasureSpec(h,
				MeasureSpec.AT_MOST));

		int hh = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		setMeasuredDimension(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
			hh);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		final OnClickListener tileClickListener = new TileClickListener(this);

		// Array order fixes the indexes 0 to 3 that getTileIndex returns and the adapter receives;
		// all four ids must exist as children.
		this.tiles = new View[] {
			this.findViewById(R.id.upperLeft),
			this.findViewById(R.id.upperRight),
			this.findViewById(R.id.lowerLeft),
			this.findViewById(R.id.lowerRight),
		};

		for (View tile : tiles) {
			tile.setOnClickListener(tileClickListener);
		}

		if (tileIds == null) {
			tileIds = new int[] { R.id.cm0, R.id.cm1, R.id.cm2, R.id.cm3,
				R.id.cm4, R.id.cm5, R.id.cm6, R.id.cm7, R.id.cm8, R.id.cm9 };
		}

		for (int i = 0; i < 9; i++) {
			View v = LayoutInflater.from(getContext())
				.inflate(layoutResId, null);
			v.setId(tileIds[i]);
			tileParams.bottomMargin = Utils.dpToPixels(getContext(), 1);
			tileParams.topMargin = Utils.dpToPixels(getContext(), 1);
			v.setLayoutParams(tileParams);
			v.setVisibility(INVISIBLE);
			optionViews.add(v);
			container.addView(v);
			v.animate();
		}

		// Until a tile is selected, the panel height is sized for six options.
		optionsHeight = (optionHeight + Utils.dpToPixels(getContext(), 2)) *
			6 + tileOffset + Utils.dpToPixels(getContext(), 30);
		container.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.TOP);

		// A click on the panel itself clears the selection.
		container.setOnClickListener(new TileResetClickListener(this));

		container.requestLayout();
		container.animate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Tiles sit at their grid positions here; selection moves them only through translationY.
		int w = r - l;
		int h = b - t;

		int sidePadding = getSidePadding(w, h);

		// Upper Left
		tiles[upperLeftIndex].layout(
			sidePadding + tileMargin / 2,
			tileMargin / 2 + tileOffsets[upperLeftIndex],
			w / 2 - tileMargin / 2,
			h / 2 - tileMargin / 2 + tileOffsets[upperLeftIndex]);

		// Upper Right
		tiles[upperRightIndex].layout(
			w / 2 + tileMargin / 2,
			tileMargin / 2 + tileOffsets[upperRightIndex],
			w - tileMargin / 2 - sidePadding,
			h / 2 - tileMargin / 2 + tileOffsets[upperRightIndex]);

		// Lower Left
		tiles[lowerLeftIndex].layout(tileMargin / 2 + sidePadding,
			h / 2 + tileMargin / 2 - tileOffsets[lowerLeftIndex],
			w / 2 - tileMargin / 2,
			h - tileMargin / 2 - tileOffsets[lowerLeftIndex]);

		// Lower Right
		tiles[lowerRightIndex].layout(w / 2 + tileMargin / 2,
			h / 2 + tileMargin / 2 - tileOffsets[lowerRightIndex],
			w - tileMargin / 2 - sidePadding,
			h - tileMargin / 2 - tileOffsets[lowerRightIndex]);

		// Container
		container.layout(tileMargin / 2,
			(h / 2) - optionsHeight / 2,
			w - tileMargin / 2,
			(h) - (h / 2) + optionsHeight / 2);
	}

	public int getSidePadding(int w, int h) {
		// the tile grid keeps a fixed width-to-height ratio; the remaining width is split between both sides
		int idealWidth = (int) (1.5238095238095237 * h);
		return (w - idealWidth) / 2;
	}

	public boolean noViewSelected() {
		return selectedTile == null;
	}

	/**
	 * Matches by reference, so only the exact tile view objects found at inflation return 0 to 3.
	 */
	public int getTileIndex(View v) {
		int i = 0;

		for (View tile : tiles) {
			if (tile == v) {
				return i;
			}
			i++;
		}

		return NONE;
	}

	/**
	 * Rebuilds the panel for the current selection, e.g. after the adapter's data changes.
	 */
	public void refreshOptions() {
		populateOptions();
	}
}
