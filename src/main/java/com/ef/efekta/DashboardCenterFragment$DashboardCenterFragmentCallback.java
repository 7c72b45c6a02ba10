package com.ef.efekta;

/**
 * Callback for when the unit fragment appears.
 */
public interface DashboardCenterFragment$DashboardCenterFragmentCallback {
    void onUnitFragmentAppear();
}
