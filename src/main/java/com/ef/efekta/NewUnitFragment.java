/*
 * Shows one unit of the active level as a page: a title, a subtitle, a pass badge and four lesson
 * tiles, plus a column of step rows that opens between the tiles when a tile is tapped. setupViews
 * uses the section-number argument to pick the unit from the adapter's active level and inflates
 * nine hidden step rows. refreshUnitViews then binds the unit and its lessons, and runs again on
 * the UI thread whenever the adapter reports an update for the same unit. A tile tap fills the
 * rows with populateStepItems, sizes the menu with computeMenuHeight, stores four tile offsets and
 * calls selectAnimate, which reads those offsets. selectedTile is the state they share: null means
 * the menu is closed.
 */
package com.ef.efekta;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.uiadapter.CourseUiAdapter;
import com.ef.efekta.uiadapter.CourseUiProxy;
import com.ef.efekta.uiadapter.LessonItem;
import com.ef.efekta.uiadapter.StepItem;
import com.ef.efekta.uiadapter.UnitItem;
import com.ef.efekta.util.EFLogger;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the course adapter from onCreate until onDestroy, so unit updates arrive for the
 * fragment's whole life, including while its views are torn down.
 */
@EFragment(R.layout.activity_test_animations)
public class NewUnitFragment extends Fragment implements CourseUiAdapter.UnitUpdateListener {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	private static final String TAG = NewUnitFragment.class.getName();

	/**
	 * These view fields are assigned by NewUnitFragment_ in onViewCreated, before setupViews runs.
	 */
	@ViewById
	LessonTileView upperLeftTile, upperRightTile, lowerLeftTile, lowerRightTile;
	@ViewById
	TextView unitTitleView, unitDescriptionView, unitPassTextView;
	@ViewById
	View unitScoreView;
	@ViewById
	ImageView scoreImageView;
	@ViewById
	LinearLayout centerMenuList, centerMenuLinear;
	/**
	 * Adapter instance from CourseUiProxy.getInstance; the listener is added to it in onCreate and
	 * removed from it in onDestroy.
	 */
	CourseUiAdapter courseUiAdapter;
	private LanguageService languageService;

	/**
	 * Unit shown on this page: chosen by index in setupViews, then replaced in onUnitUpdate by the
	 * updated instance that equals it.
	 */
	UnitItem unitItem;
	/**
	 * Tile whose lesson steps fill the center menu, or null while the menu is closed. Each click
	 * handler compares against it to toggle the menu, and selectAnimate uses it to choose between
	 * the first-open path and the tile-switch path.
	 */
	private LessonTileView selectedTile;
	/**
	 * Row height in pixels, read from a dimension resource; computeMenuHeight multiplies it by the
	 * step count.
	 */
	private float centerMenuItemHeight;
	private float tileMargin;
	/**
	 * One params object is shared by every row of every instance; setupViews sets its 1dp top and
	 * bottom margins before assigning it to each row.
	 */
	private static final LinearLayout.LayoutParams centerMenuItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Vertical translations in pixels that selectAnimate applies to the four tiles; each click
	 * handler sets all four before calling it.
	 */
	int upperLeftTileOffset;
	int upperRightTileOffset;
	int lowerLeftTileOffset;
	int lowerRightTileOffset;
	/**
	 * Pixel distance the selected tile is pulled back toward the center; it is also added to the
	 * menu height.
	 */
	private int tileSelectionDrop;
	/**
	 * Ids given to the inflated rows, built once and shared by all instances; only the first nine
	 * of the ten are used.
	 */
	private static int[] centerMenuIds;
	/**
	 * Row views indexed by step position; populateStepItems shows or hides each one.
	 */
	private ArrayList<View> centerMenuItems = new ArrayList<View>(10);

	/**
	 * Runs before the views exist, so it only fetches services, subscribes to unit updates and
	 * reads dimension resources as pixels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EFLogger.d(TAG, "start loading fragment");

		languageService = ServiceProvider.getLanguageService();

		courseUiAdapter = CourseUiProxy.getInstance();
		courseUiAdapter.addUnitUpdateListener(this);

		this.selectedTile = null;
		this.centerMenuItemHeight = getResources().getDimension(R.dimen.center_menu_item_height);
		this.tileMargin = getResources().getDimension(R.dimen.tileDefaultCenterMargin);
		// The cast truncates the pixel dimension to a whole number.
		this.tileSelectionDrop = (int) getResources().getDimension(R.dimen.tileSelectionDrop);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate.
		this.courseUiAdapter.removeUnitUpdateListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView is null when no view was created; in that case the id is left unchanged.
		if (getView() != null) {
			// Section numbers start at 0, so page 0 looks up the id resource named unitFragment1.
			// getIdentifier returns 0 when no id has that name.
			int pageNo = getArguments().getInt(ARG_SECTION_NUMBER) + 1;
			// give each page's view a unique id
			int viewId = this.getResources().getIdentifier("unitFragment" + pageNo, "id", getActivity().getPackageName());
			getView().setId(viewId);
			EFLogger.d(TAG, "onActivityCreated, ViewId:" + viewId);
		}

	}

	/**
	 * Called by NewUnitFragment_.onViewCreated once the view fields are bound. The section number
	 * indexes the active level's unit list, so it must lie within that list's range.
	 */
	@AfterViews
	final void setupViews() {
		int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
		courseUiAdapter.getActiveLevel();
		unitItem = courseUiAdapter.getActiveLevel().getUnits().get(sectionNumber);

		// Empties the list before nine rows are inflated and added again, so list positions match
		// the step indexes used later.
		centerMenuItems.clear();
		if (centerMenuIds == null) {
			centerMenuIds = new int[]{R.id.cm0, R.id.cm1, R.id.cm2, R.id.cm3, R.id.cm4, R.id.cm5, R.id.cm6, R.id.cm7, R.id.cm8, R.id.cm9};
		}

		// we prepopulate center menu with invisible rows
		final int MAX_CENTER_MENU_ITEMS = 9;
		// Nine rows cap the menu, so a lesson with more steps shows only its first nine.
		for (int i = 0; i < MAX_CENTER_MENU_ITEMS; i++) {
			// The row is inflated without a parent, so its layout params are set by hand below.
			View centerMenuItem = LayoutInflater.from(getActivity()).inflate(R.layout.center_menu_item, null);
			centerMenuItem.setId(centerMenuIds[i]);
			centerMenuItemParams.bottomMargin = Utils.dpToPixels(getActivity(), 1);
			centerMenuItemParams.topMargin = Utils.dpToPixels(getActivity(), 1);
			centerMenuItem.setLayoutParams(centerMenuItemParams);
			// Rows start invisible, taking space but showing nothing until populateStepItems shows
			// the ones a lesson needs.
			centerMenuItem.setVisibility(View.INVISIBLE);
			centerMenuItems.add(centerMenuItem);
			this.centerMenuList.addView(centerMenuItem);
		}

		// invisible at start
		this.centerMenuLinear.setAlpha(0);
		this.selectedTile = null;

		getView();

		// setup Views
		refreshUnitViews(false);
	}

	//Some onUpdate notifications may not be related to this fragment
	@Override
	public void onUnitUpdate(final UnitItem updatedUnitItem) {

		// Equality on UnitItem decides whether the update concerns this page; updates for other
		// units are ignored.
		if (updatedUnitItem.equals(this.unitItem)) {
			EFLogger.d(TAG, "Will run update of UI for " + updatedUnitItem.getId());
			this.unitItem = updatedUnitItem;
			// runOnUiThread keeps view changes on the UI thread, whichever thread delivers the
			// update; the refresh passes assumingSameUnit as true to each tile's setScore.
			getActivity().runOnUiThread(updateUiRunnable);
		}

	}

	/**
	 * A single instance is reused for every posted refresh.
	 */
	private Runnable updateUiRunnable = new Runnable() {
		@Override
		public void run() {
			refreshUnitViews(true);
		}
	};

	/**
	 * Routes a click to the matching tile handler by object identity; any view other than the
	 * first three goes to the lower-right handler. refreshUnitViews installs this listener on the
	 * tiles of unlocked units.
	 */
	private View.OnClickListener tileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == upperLeftTile) {
				onUpperLeftTileClick();
			} else if (v == upperRightTile) {
				onUpperRightTileClick();
			} else if (v == lowerLeftTile) {
				onLowerLeftTileClick();
			} else {
				onLowerRightTileClick();
			}
		}
	};

	/**
	 * Needs no action here; views are refreshed through onUnitUpdate instead.
	 */
	@Override
	public void onUnitPass(UnitItem unit) {
	}

	/**
	 * Binds the title, the trimmed subtitle, the pass badge and the four lesson tiles from
	 * unitItem, then refreshes the rows if a menu is open. The unit needs at least four lessons,
	 * because tile i reads lesson i.
	 */
	private void refreshUnitViews(boolean assumingSameUnit) {
		unitTitleView.setText(unitItem.getTitle());
		// fix the spacing of the descriptions proper spacing of text in multiple lines
		unitDescriptionView.setText(unitItem.getSubtitle().trim());

		//updates the score
		final View unitScoreImageLayout = unitScoreView;
		final TextView unitScoreImageLayoutTextView = unitPassTextView;
		// The badge is changed only for a passed unit; otherwise it keeps its previous visibility.
		if (unitItem.isPassed()) {

			if (unitScoreImageLayoutTextView != null) {
				unitScoreImageLayout.setVisibility(unitItem.isPassed() ? View.VISIBLE : View.INVISIBLE);
				// A passed unit that is also locked gets its own text.
				unitScoreImageLayoutTextView.setText(languageService.get(unitItem.isLocked()? Str.LAN_PASSED_AND_LOCKED : Str.LAN_PASSED_UNIT));
			}
			if (scoreImageView != null) {
				unitScoreImageLayout.setVisibility(View.VISIBLE);
				scoreImageView.setImageResource(unitItem.isPassed() ? R.drawable.tick_passed : R.drawable.tick_non_passed);
			}
		}

		// Tile order matches lesson order (upper left 0, upper right 1, lower left 2, lower right
		// 3), the same indexes the click handlers use.
		View[] lessonTile = {upperLeftTile, upperRightTile, lowerLeftTile, lowerRightTile};
		int lessonsNo = 0;
		for (View view : lessonTile) {
			view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			// The cast requires each tile to be a LessonTileView_, and the counter and the loop
			// variable always refer to the same tile.
			LessonTileView_ lessonTileView = (LessonTileView_)lessonTile[lessonsNo];
			LessonItem lessonItem = unitItem.getLessons().get(lessonsNo);
			// Titles are numbered from 1, so lesson 0 titled Greetings shows as "1. Greetings".
			lessonTileView.setTitle(Integer.toString(lessonsNo + 1) + ". " + lessonItem.getTitle());
			lessonTileView.setLessonItem(lessonItem);
			lessonTileView.setScoreContentDescription(lessonsNo);
			// Adding 0.5 before truncating rounds half up: 66.5 becomes 67 and 66.4 becomes 66.
			lessonTileView.setScore(lessonItem.isPassed(), (int) (lessonItem.getPassedPercentage() + 0.5), assumingSameUnit);
			boolean unitIsLocked = unitItem.isLocked();
			boolean unitPassed = unitItem.isPassed();
			// setOnClickListener makes a view clickable again, so the tile of a locked but passed
			// unit still responds, and its click asks the activity to unlock the unit.
			lessonTileView.setClickable(!unitIsLocked);
			lessonTileView.setLocked(unitIsLocked);
			if (unitIsLocked && unitPassed) {
				lessonTileView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final DashboardActivity activity = ((DashboardActivity)getActivity());
						if (activity != null) activity.unlockCompletedUnit(unitItem);
					}
				});
			} else if (!unitIsLocked) {
				// Restores the tile's own handler in case an earlier bind replaced it.
				lessonTileView.setOnClickListener(tileClickListener);
			}
			lessonTileView.setImageUrl(lessonItem.getImageUrl().toExternalForm());
			lessonsNo++;
		}

		// Keeps an open menu in step with the refreshed lesson data.
		if (this.selectedTile != null) {
			populateStepItems(this.selectedTile.getLessonItem());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EFLogger.d(TAG, "Destroy view");
	}

	/**
	 * Tapping the tile that is already selected closes the menu. Otherwise lesson 0's steps fill
	 * the rows and the tiles spread apart. selectedTile is assigned only after selectAnimate,
	 * which reads the old value to pick its path.
	 */
	@Click
	final void onUpperLeftTileClick() {
		if (this.selectedTile == this.upperLeftTile) {
			hideCenterMenu();
		} else {
			LessonItem lessonItem = unitItem.getLessons().get(0);
			populateStepItems(lessonItem);
			// For an upper tile the rows sit at the bottom of the column, next to the tiles above.
			centerMenuList.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			int centerMenuHeight = computeMenuHeight(lessonItem.getSteps().size());
			// The radius is half the menu height plus half the tile margin; for example, height
			// 300 and margin 20 give 160, so the upper tiles move to -160, the lower tiles to
			// +160, and this selected tile to -160 plus the drop.
			int radius = centerMenuHeight / 2 + ((int) this.tileMargin) / 2;
			// The upper-left tile shifts its offset by the selection drop; each of the other tiles
			// applies the drop to its own offset when it is selected.
			upperLeftTileOffset = -radius + tileSelectionDrop;
			upperRightTileOffset = -radius;
			lowerLeftTileOffset = radius;
			lowerRightTileOffset = radius;
			selectAnimate(centerMenuHeight);
			this.selectedTile = upperLeftTile;
		}
	}

	@Click
	final void onUpperRightTileClick() {
		if (this.selectedTile == upperRightTile) {
			hideCenterMenu();
		} else {
			// Lesson 1 belongs to the upper-right tile; the offsets mirror the upper-left case,
			// with the drop applied to this tile.
			LessonItem lessonItem = unitItem.getLessons().get(1);
			populateStepItems(lessonItem);
			centerMenuList.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			int centerMenuHeight = computeMenuHeight(lessonItem.getSteps().size());
			int radius = centerMenuHeight / 2 + ((int) this.tileMargin) / 2;
			upperLeftTileOffset = -radius;
			upperRightTileOffset = -radius + tileSelectionDrop;
			lowerLeftTileOffset = radius;
			lowerRightTileOffset = radius;
			selectAnimate(centerMenuHeight);
			this.selectedTile = upperRightTile;
		}
	}

	@Click
	final void onLowerLeftTileClick() {
		if (this.selectedTile == lowerLeftTile) {
			hideCenterMenu();
		} else {
			LessonItem lessonItem = unitItem.getLessons().get(2);
			populateStepItems(lessonItem);
			// For a lower tile the rows sit at the top of the column.
			centerMenuList.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			int centerMenuHeight = computeMenuHeight(lessonItem.getSteps().size());
			int radius = centerMenuHeight / 2 + ((int) this.tileMargin) / 2;
			upperLeftTileOffset = -radius;
			upperRightTileOffset = -radius;
			// The drop is subtracted here, so the selected lower tile moves down less than the
			// others.
			lowerLeftTileOffset = radius - tileSelectionDrop;
			lowerRightTileOffset = radius;
			selectAnimate(centerMenuHeight);
			this.selectedTile = lowerLeftTile;
		}
	}


	@Click
	final void onLowerRightTileClick() {
		if (this.selectedTile == lowerRightTile) {
			hideCenterMenu();
		} else {
			// Lesson 3 belongs to the lower-right tile; the drop is subtracted from its own
			// offset.
			LessonItem lessonItem = unitItem.getLessons().get(3);
			populateStepItems(lessonItem);
			centerMenuList.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			int centerMenuHeight = computeMenuHeight(lessonItem.getSteps().size());
			int radius = centerMenuHeight / 2 + ((int) this.tileMargin) / 2;
			upperLeftTileOffset = -radius;
			upperRightTileOffset = -radius;
			lowerLeftTileOffset = radius;
			lowerRightTileOffset = radius - tileSelectionDrop;
			selectAnimate(centerMenuHeight);
			this.selectedTile = lowerRightTile;
		}
	}

	/**
	 * Each row counts its height plus 2dp of margins, and then the drop and 16dp are added. With
	 * 48px rows, dpToPixels giving 2 and 16, 5 steps and a drop of 10: (48+2)*5 + 10 + 16 = 276.
	 * The float sum is truncated.
	 */
	private int computeMenuHeight(int noItems) {
		return (int) ((centerMenuItemHeight + Utils.dpToPixels(getActivity(), 2)) * noItems +
				tileSelectionDrop + Utils.dpToPixels(getActivity(), 16));
	}

	/**
	 * NewUnitFragment_ also binds this handler to clicks on centerMenuLinear.
	 */
	@Click
	final void onBackgroundClick() {
		hideCenterMenu();
	}

	/**
	 * Moves the tiles back to translation 0 and fades both menu containers out. The list becomes
	 * invisible only when the outer container's fade ends, but selectedTile is cleared at once, so
	 * the next tile tap takes the first-open path.
	 */
	private void hideCenterMenu() {
		// restore tiles to their original position
		this.upperLeftTile.animate().translationY(0);
		this.upperRightTile.animate().translationY(0);
		this.lowerLeftTile.animate().translationY(0);
		this.lowerRightTile.animate().translationY(0);
		// The view's animator keeps this listener for later animations of centerMenuLinear, until
		// selectAnimate sets it to null.
		this.centerMenuLinear.animate().alpha(0).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				centerMenuList.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		// The list fades in parallel, with no start delay.
		this.centerMenuList.animate().alpha(0).setStartDelay(0);
		this.selectedTile = null;
	}

	/**
	 * Resizes the menu to newHeight, then animates the tiles to their stored offsets. On the first
	 * open, the list is resized while invisible and fades in on its next pre-draw. On a switch,
	 * the next pre-draw measures the gap between the outer container and the list and moves the
	 * selected tile by it.
	 */
	public void selectAnimate(int newHeight) {
		ViewGroup.LayoutParams linearParams = this.centerMenuLinear.getLayoutParams();
		ViewGroup.LayoutParams centerMenuListParams = this.centerMenuList.getLayoutParams();

		if (this.selectedTile == null) {
			// no tile selected yet: lay the menu out while it is invisible
			this.centerMenuList.setVisibility(View.INVISIBLE);
			linearParams.height = newHeight;
			this.centerMenuLinear.setLayoutParams(linearParams);
			centerMenuListParams.height = newHeight;
			this.centerMenuList.setLayoutParams(centerMenuListParams);
			// The pre-draw listener runs once: it removes itself after starting the fade, and
			// returning true lets the pending frame draw.
			this.centerMenuList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// render the menu with a software layer
					centerMenuList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

					centerMenuList.setVisibility(View.VISIBLE);
					// Any listener left on the list's animator is cleared before the fade-in
					// starts.
					centerMenuList.animate().alpha(1).setListener(null).start();
					centerMenuList.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		} else {
			this.centerMenuList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// render the menu with a software layer
					centerMenuList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					// calculate difference between center menu linear and center menu column
					// to get column position and center on it and transform tiles of
					int linearY = centerMenuLinear.getHeight() - centerMenuList.getHeight();
					// By the time this runs, the click handler has already stored the new tile in
					// selectedTile, so the new tile moves, replacing the offset it got below. For
					// example, an outer height of 400 and a list height of 276 give linearY 124,
					// so an upper tile goes to -124 and a lower tile to +124.
					switch (selectedTile.getId()) {
						case R.id.upperLeft:
							upperLeftTile.animate().translationY(-linearY).start();
							break;
						case R.id.upperRight:
							upperRightTile.animate().translationY(-linearY).start();
							break;
						case R.id.lowerLeft:
							lowerLeftTile.animate().translationY(linearY).start();
							break;
						case R.id.lowerRight:
							lowerRightTile.animate().translationY(linearY).start();
							break;
					}
					centerMenuList.animate().alpha(1).setListener(null).start();
					centerMenuList.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});
		}
		// Upper tiles move up and lower tiles down by the radius, the selected one less by the drop.
		this.upperLeftTile.animate().translationY(upperLeftTileOffset);
		this.upperRightTile.animate().translationY(upperRightTileOffset);
		this.lowerLeftTile.animate().translationY(lowerLeftTileOffset);
		this.lowerRightTile.animate().translationY(lowerRightTileOffset);
		// The listener is cleared so the end action left by hideCenterMenu does not hide the list.
		this.centerMenuLinear.animate().alpha(1).setListener(null);
		// On the switch path only the list is resized here, so linearY measures the outer
		// container's earlier height against the list's new height.
		centerMenuListParams.height = newHeight;
		this.centerMenuList.setLayoutParams(centerMenuListParams);
	}

	/**
	 * Shows one row per step of the lesson, up to nine, and sets each row's text, colors, shadows
	 * and click target from its step. Rows past the step count become GONE, so a lesson with no
	 * steps hides all nine.
	 */
	private void populateStepItems(final LessonItem lessonItem) {
		List<StepItem> stepItemList = lessonItem.getSteps();
		int steps = stepItemList.size();
		final int MAX_CENTER_MENU_ITEMS = 9;
		for (int i = 0; i < MAX_CENTER_MENU_ITEMS; i++) {
			if (i < steps) {
				this.centerMenuItems.get(i).setVisibility(View.VISIBLE);
				final StepItem stepItem = stepItemList.get(i);

				final View stepRow = this.centerMenuItems.get(i);

				ItemViewHolder itemViewHolder;
				// Looks up the row's child views, or takes the holder stored in the row's tag if
				// there is one.
				if (stepRow.getTag() == null) {
					itemViewHolder = new ItemViewHolder();
					itemViewHolder.firstText = (TextView) stepRow.findViewById(R.id.centerMenuItemCountText);
					itemViewHolder.secondText = (TextView) stepRow.findViewById(R.id.centerMenuItemHeaderText);
					itemViewHolder.thirdText = (TextView) stepRow.findViewById(R.id.centerMenuItemDescription);
					itemViewHolder.fourthText = (TextView) stepRow.findViewById(R.id.centerMenuItemPassText);
					itemViewHolder.container = (RelativeLayout) stepRow.findViewById(R.id.stepTypeViewGroup);
					itemViewHolder.icon = (ImageView) stepRow.findViewById(R.id.stepPassedImageView);
				} else {
					itemViewHolder = (ItemViewHolder) stepRow.getTag();
				}

				final float PASSED_STEP_TEXT_SHADOW_LAYER = 1.0f;
				final float PASSED_STEP_TEXT_SHADOW_Y_SHADOW = 1.0f;
				final float PASSED_STEP_TEXT_SHADOW_X_SHADOW = 0.0f;

				// Steps are numbered from 1 on screen.
				itemViewHolder.firstText.setText(Integer.toString(i + 1));
				itemViewHolder.secondText.setText(stepItem.getSubtitle());
				itemViewHolder.thirdText.setText(stepItem.getTitle());
				itemViewHolder.fourthText.setText(stepItem.getActionLabel());
				itemViewHolder.icon.setContentDescription("stepPassedImageViewItem" + (i + 1));

				// New params are created for every row, so rules from the row's earlier state,
				// such as ALIGN_PARENT_LEFT, do not carry over.
				RelativeLayout.LayoutParams fourthTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The margin dimension is rounded half up to whole pixels.
				fourthTextParams.setMargins((int) (getResources().getDimension(R.dimen.step_item_type_vertical_margin) + 0.5), 0, (int) (getResources().getDimension(R.dimen.step_item_type_vertical_margin) + 0.5), 0);
				fourthTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

				// PASSED hides the action label and shows a check icon; PERFECT adds a layered
				// background and places the label left of a white tick; any other state shows the
				// label at the right edge with a continue background and no icon.
				switch (stepItem.getStepState()) {
					case PASSED:
						stepRow.setBackgroundResource(R.drawable.step_item_pass_selector);

						itemViewHolder.container.setBackgroundDrawable(null);

						itemViewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_step_bar));

						itemViewHolder.firstText.setTextColor(Color.WHITE);
						itemViewHolder.secondText.setTextColor(Color.WHITE);
						itemViewHolder.thirdText.setTextColor(Color.WHITE);
						itemViewHolder.fourthText.setVisibility(View.GONE);
						itemViewHolder.icon.setVisibility(View.VISIBLE);

						itemViewHolder.firstText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.BLACK);
						itemViewHolder.secondText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.BLACK);
						itemViewHolder.thirdText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.BLACK);
						itemViewHolder.fourthText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.BLACK);
						break;
					case PERFECT:
						itemViewHolder.container.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_step_perfect_background_layers));
						stepRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.step_item_pass_selector));

						itemViewHolder.icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_step_white_tick));

						itemViewHolder.firstText.setTextColor(Color.WHITE);
						itemViewHolder.secondText.setTextColor(Color.WHITE);
						itemViewHolder.thirdText.setTextColor(Color.WHITE);
						itemViewHolder.fourthText.setVisibility(View.VISIBLE);
						itemViewHolder.fourthText.setTextColor(Color.WHITE);
						itemViewHolder.icon.setVisibility(View.VISIBLE);
						fourthTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						fourthTextParams.addRule(RelativeLayout.LEFT_OF, R.id.stepPassedImageView);

						itemViewHolder.fourthText.setLayoutParams(fourthTextParams);

						itemViewHolder.firstText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.BLACK);
						itemViewHolder.secondText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.BLACK);
						itemViewHolder.thirdText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.BLACK);
						itemViewHolder.fourthText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.BLACK);
						break;
					default:
						itemViewHolder.container.setBackgroundDrawable(null);
						stepRow.setBackgroundDrawable(getResources().getDrawable(R.drawable.step_item_continue_selector));

						itemViewHolder.firstText.setTextColor(getResources().getColor(R.color.stepStripTextColor));
						itemViewHolder.secondText.setTextColor(getResources().getColor(R.color.stepStripTextColor));
						itemViewHolder.thirdText.setTextColor(getResources().getColor(R.color.stepStripTextColor));
						itemViewHolder.fourthText.setVisibility(View.VISIBLE);
						itemViewHolder.fourthText.setTextColor(getResources().getColor(R.color.stepStripContinueTextColor));
						itemViewHolder.icon.setVisibility(View.GONE);

						fourthTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						fourthTextParams.setMargins(0, 0, Utils.dpToPixels(getActivity(), 10), 0);

						itemViewHolder.fourthText.setLayoutParams(fourthTextParams);

						itemViewHolder.firstText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.WHITE);
						itemViewHolder.secondText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.WHITE);
						itemViewHolder.thirdText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.WHITE);
						itemViewHolder.fourthText.setShadowLayer(PASSED_STEP_TEXT_SHADOW_LAYER, PASSED_STEP_TEXT_SHADOW_X_SHADOW, PASSED_STEP_TEXT_SHADOW_Y_SHADOW, Color.WHITE);
						break;

				}

				// A new listener is bound to this lesson and step, so a row reused for another
				// lesson starts that lesson's step.
				stepRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DashboardActivity activity = (DashboardActivity) getActivity();
						if (activity != null) {
							activity.startStep(lessonItem, stepItem);
						}
					}
				});


				// Views is set to hardware layer
				stepRow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				this.centerMenuItems.set(i, stepRow);
			} else {
				// GONE removes the unused row from layout, so it takes no height in the column.
				this.centerMenuItems.get(i).setVisibility(View.GONE);
			}
		}
	}
}
