package com.ef.efekta;

import com.ef.efekta.englishtown.R;

/**
 * Maps the tile bit mask to the view stub to inflate.
 */
public enum DashboardCenterFragment$DashboardLayout {
    GL_PL_ADOBE(R.id.glplAdobeViewStub),
    GL_PL(R.id.glplViewStub),
    GL(R.id.glViewStub),
    PL(R.id.plViewStub),
    COUSEWARE(R.id.coursewareViewStub);

    private final int layoutId;

    DashboardCenterFragment$DashboardLayout(int id) {
        this.layoutId = id;
    }

    public static DashboardCenterFragment$DashboardLayout fromInteger(int value) {
        switch (value) {
            // Adobe alone does not change the layout: 4, 5 and 6 match 0, 1 and 2.
            case 0:
            case 4:
                return COUSEWARE;
            case 1:
            case 5:
                return GL;
            case 2:
            case 6:
                return PL;
            case 3:
                return GL_PL;
            case 7:
                return GL_PL_ADOBE;
            // Any value outside 0 to 7 gives null, and getLayoutId on it then throws.
            default:
                return null;
        }
    }

    public final int getLayoutId() {
        return this.layoutId;
    }
}
