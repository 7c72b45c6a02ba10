package com.ef.efekta.uiadapter;

import android.util.Pair;

import com.ef.efekta.model.Unit;
import com.ef.efekta.model.scoring.UnitScoreUpdateEvent;
import com.ef.efekta.services.ServiceProvider;
import com.squareup.otto.Subscribe;

/**
 * Holds the shared instance of {@link com.ef.efekta.uiadapter.CourseUiAdapter} and updates unit states on score updates.
 */
class CourseUiAdapterHolder {

    /**
     * One adapter for the process; the course type is chosen once, when it is first created.
     */
    private static CourseUiAdapter sharedAdapter;

    private DefaultUiAdapter defaultAdapter;

    public static synchronized CourseUiAdapter getInstance() {
        if (sharedAdapter == null) {
            // Any course type code other than "GE" falls to SPIN. A null code throws here.
            if (ServiceProvider.getLoginService().getStudySession().getUserStorageReader().getActiveCourse()
                    .getCourseTypeCode().equals("GE")) {
                sharedAdapter = new GeUiAdapter();
            } else {
                sharedAdapter = new SpinUiAdapter();
            }
        }
        return sharedAdapter;
    }

    /**
     * Forces creation of a new instance on next call to {@link #getInstance()}.
     */
    public static void reset() {
        // Stops the old adapter before dropping it, so it can release what it holds before a new
        // one is made.
        if (sharedAdapter != null) {
            sharedAdapter.stop();
            sharedAdapter = null;
        }
    }

    CourseUiAdapterHolder(DefaultUiAdapter defaultAdapter) {
        this.defaultAdapter = defaultAdapter;
    }

    @Subscribe
    public final synchronized void onScoreUpdate(UnitScoreUpdateEvent evt) {

        // Keyed by raw id, the part after "!", which matches what getRawUnitId gives.
        Pair<Unit, UnitItem> unitsPair = defaultAdapter.unitItemsById.get(evt.getRawUnitId());
        // this unit could be not listed, so this event is not of any concern.
        if (unitsPair != null) {

            // Gives -1 if the unit is not in the active level; previousUnit then stays null.
            int updateIndex = defaultAdapter.activeLevel.getUnits().indexOf(unitsPair.second);

            // The previous unit is passed in because a unit's status is updated relative to the
            // one before it.
            UnitItem previousUnit = updateIndex > 0 ? defaultAdapter.activeLevel.getUnits().get(updateIndex - 1) : null;
            boolean isUserCommitting = evt.isUserCommitting();
            DefaultUiAdapter.updateUnitItem(defaultAdapter, unitsPair.first, previousUnit, unitsPair.second, isUserCommitting);
            defaultAdapter.notifyUnitUpdateListeners(unitsPair.second);

            // A passed unit may change the next unit's status, so that one is updated and
            // listeners are told too. The last unit, or one not in the active level, has no next one.
            if (updateIndex >= 0 && updateIndex < (defaultAdapter.activeLevel.getUnits().size() - 1) &&
                    unitsPair.second.isPassed()) {
                // Assumes every unit in the active level is in unitItemsById; a missing entry
                // gives a null pair and throws.
                Pair<Unit, UnitItem> nextUnitPair = defaultAdapter.unitItemsById.get(
                        defaultAdapter.activeLevel.getUnits().get(updateIndex + 1).getRawId());
                DefaultUiAdapter.updateUnitItem(defaultAdapter, nextUnitPair.first, unitsPair.second, nextUnitPair.second,
                        isUserCommitting);
                defaultAdapter.notifyUnitUpdateListeners(nextUnitPair.second);
            }
        }
    }
}
