package com.ef.efekta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.ef.efekta.uiadapter.UnitItem;

import java.util.ArrayList;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class LevelFragment$SectionsPagerAdapter extends FragmentPagerAdapter {

    private LevelFragment fragment;
    private int count;

    /**
     * The child fragment manager of curFragment holds the unit pages, so they live inside this
     * fragment.
     */
    public LevelFragment$SectionsPagerAdapter(LevelFragment fragment, Fragment curFragment) {
        super(curFragment.getChildFragmentManager());
        this.fragment = fragment;
        this.count = fragment.courseUiAdapter.getActiveLevel().getUnits().size();
        // This list is created and discarded; it is never stored.
        new ArrayList<NewUnitFragment>();
    }

    @Override
    public Fragment getItem(int position) {
        NewUnitFragment_ result = new NewUnitFragment_();
        Bundle args = new Bundle();
        // Each page receives its 0-based unit index as section_number.
        args.putInt("section_number", position);

        result.setArguments(args);
        return result;
    }

    @Override
    public int getCount() {
        // The count follows the active level's units as of the last notifyDataSetChanged: the level
        // changes off the main thread, and the pager must not see a new count before it is told.
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        count = fragment.courseUiAdapter.getActiveLevel().getUnits().size();
        super.notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        UnitItem unitItem = fragment.courseUiAdapter.getActiveLevel().getUnits().get(position);
        return unitItem.getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE on every call makes notifyDataSetChanged rebuild all pages instead
      // of reusing the old fragments.
      return PagerAdapter.POSITION_NONE;
    }

}
