/*
 * Turns a click on the attached view into onUnitFragmentAppear on the fragment's activity, which
 * must implement DashboardCenterFragment.DashboardCenterFragmentCallback or the cast throws.
 */
package com.ef.efekta;

import android.view.View;

final class DashboardCenterUnitClickListener implements View.OnClickListener{
	private DashboardCenterFragment fragment;
	
	DashboardCenterUnitClickListener(DashboardCenterFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		((DashboardCenterFragment.DashboardCenterFragmentCallback)fragment.getActivity()).onUnitFragmentAppear();
	}

}
