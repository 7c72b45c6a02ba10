/*
 * Supplies the fragment's view and stub bindings. It inflates dashboard_tile_view when the base
 * returns no view, looks up the five stubs by id once the view exists, and then calls initStubs so
 * the stubs array is filled before any refresh. refreshDashboard is posted to a Handler, and the
 * posted task runs the base version through super$refreshDashboard.
 */
package com.ef.efekta;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.ef.efekta.englishtown.R;

public final class DashboardCenterFragment_ extends DashboardCenterFragment {
    private View rootView;
    private Handler handler = new Handler();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getActivity().getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // attachToRoot is false because the FragmentManager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.dashboard_tile_view, container, false);
        }
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups must come before initStubs, which copies the fields into the array that
        // refreshDashboard searches.
        plStub = (ViewStub) findViewById(R.id.plViewStub);
        glplStub = (ViewStub) findViewById(R.id.glplViewStub);
        coursewareStub = (ViewStub) findViewById(R.id.coursewareViewStub);
        glStub = (ViewStub) findViewById(R.id.glViewStub);
        glplAdobeStub = (ViewStub) findViewById(R.id.glplAdobeViewStub);
        initStubs();
    }

    public final View findViewById(int id) {
        // Searches only this fragment's root, and returns null before onCreateView has run.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public static DashboardCenterFragment_.FragmentBuilder_ builder() {
        return new DashboardCenterFragment_.FragmentBuilder_();
    }

    @Override
    public final void refreshDashboard() {
        handler.post(new RefreshDashboardTask(this));
    }

    // Called by the posted task to run the base implementation.
    void super$refreshDashboard() {
        super.refreshDashboard();
    }

    public static class FragmentBuilder_ {
        private Bundle args;

        FragmentBuilder_() {
            args = new Bundle();
        }

        public DashboardCenterFragment build() {
            DashboardCenterFragment_ fragment_ = new DashboardCenterFragment_();
            // The arguments bundle stays empty, since the builder has no way to add to it.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
