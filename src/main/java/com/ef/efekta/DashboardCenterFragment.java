/*
 * Shows the centre of the dashboard by choosing one of five layouts from the session's credit
 * rights and a check for Adobe. It inflates the matching ViewStub and fills it with the continue
 * text, unit text and button image. The three setters cache their values in fields and write them
 * into the current layout when one exists. updateViews writes the cached values into each newly
 * inflated layout. initStubs must have filled the stubs array before refreshDashboard runs, and
 * the fragment may only be attached to a DashboardActivity.
 */
package com.ef.efekta;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.model.CreditInfo;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.util.EFLogger;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.webimageloader.ImageLoader;
import com.webimageloader.ext.ImageHelper;

@EFragment(value = R.layout.dashboard_tile_view)
public class DashboardCenterFragment extends Fragment {

    private static final String tag = DashboardCenterFragment.class.getName();
    private View currentDashboard;

    @ViewById
    ViewStub glplAdobeStub;
    @ViewById
    ViewStub glplStub;
    @ViewById
    ViewStub glStub;
    @ViewById
    ViewStub plStub;
    @ViewById
    ViewStub coursewareStub;

    /**
     * These flags persist between refreshes. When credit info is missing or unsuccessful the
     * previous values stay, and before any success all three are false, giving mask 0 and the
     * courseware layout.
     */
    private boolean supportGL = false;
    private boolean supportPL = false;
    private boolean supportAdobe = false;

    /**
     * Bits of the tile mask; DashboardLayout.fromInteger maps the sum to a layout.
     */
    enum SupportFlag {
        SUPPORT_GL(1), SUPPORT_PL(2), SUPPORT_ADOBE(4);

        private final int value;

        SupportFlag(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    private ViewStub currentViewStub;
    private ImageHelper imageHelper;

    private ImageLoader imageLoader;

    private ViewStub[] stubs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EFLogger.d(tag, "onCreate");

        imageLoader = ServiceProvider.getImageLoader();

        imageHelper = new ImageHelper(getActivity(), imageLoader);
    }

    @Override
    public void onResume() {
        super.onResume();
        EFLogger.d(tag, "onResume");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a RuntimeException if the host is not a DashboardActivity.
        if (!(activity instanceof DashboardActivity)) {
            throw new RuntimeException("Activity must implement " + DashboardActivity.class.getName());
        }
    }

    @AfterViews
    final void initStubs() {
        // Order is irrelevant: the array only serves as the set of stubs refreshDashboard is
        // allowed to inflate.
        this.stubs = new ViewStub[]{coursewareStub, glplAdobeStub, glplStub, glStub, plStub};
    }

    @UiThread
    public void refreshDashboard() {

        CreditInfo creditInfo = ServiceProvider.getLoginService().getStudySession().getCreditStorage().getCreditInfo();

        if (creditInfo != null && (creditInfo.isSuccess())) {

            supportGL = creditInfo.canAccessGL();
            supportPL = creditInfo.canAccessPL();
            supportAdobe = Utils.hasAdobeInstalled(getActivity());
        }
        EFLogger.d(tag, "loadCreditInfo: Support GL: " + supportGL
                + " and PL: " + supportPL);

        // Each flag is a distinct bit, so the mask ranges from 0 to 7. For example, GL and PL
        // access without Adobe gives 1|2 = 3, which maps to GL_PL.
        int tileMask = 0;

        if (supportGL) {
            tileMask |= SupportFlag.SUPPORT_GL.getValue();
        }
        if (supportPL) {
            tileMask |= SupportFlag.SUPPORT_PL.getValue();
        }
        if (supportAdobe) {
            tileMask |= SupportFlag.SUPPORT_ADOBE.getValue();
        }

        EFLogger.d(tag, "Dashboard Layout: " + tileMask);

        // Looks the chosen stub up by id under the fragment's root. Once that stub has been
        // inflated it has left the hierarchy, and this returns null.
        currentViewStub = (ViewStub) getView().findViewById(DashboardLayout.fromInteger(tileMask).getLayoutId());

        EFLogger.d(tag, "currentViewStub: " + currentViewStub + " and currentDashboard: " + currentDashboard);

        // The stub is gone once inflated; only refresh the existing dashboard then.
        if ((currentViewStub == null) && (currentDashboard != null)) {
            updateViews();
            return;
        }

        // Only a stub in the stubs array is inflated. The previous dashboard is removed from its
        // parent first, so just one layout is shown at a time.
        for (ViewStub viewStub : stubs) {
            if (currentViewStub.equals(viewStub)) {
                if (currentDashboard != null) {
                    ((ViewGroup) currentDashboard.getParent()).removeView(currentDashboard);
                }
                // inflate swaps the stub in its parent for the layout and returns the layout's
                // root, which updateViews and the setters then search.
                currentDashboard = currentViewStub.inflate();
                updateViews();
                break;
            }
        }
    }

    public void setContinueText(String text) {
        // The value is kept even when no layout exists yet, so updateViews can apply it after the
        // next inflation; the other two setters follow the same rule.
        this.continueText = text;
        if (currentDashboard != null) {
            TextView continueText =
                    (TextView) currentDashboard.findViewById(R.id.continueText);
            continueText.setText(text);
        }
    }

    private String continueText;

    public void setUnitText(String text) {
        this.unitText = text;
        if (currentDashboard != null) {
            TextView unitText = (TextView) currentDashboard.findViewById(R.id.unitText);
            unitText.setText(text);
        }
    }

    private String unitText;

    public void setContinueButtonImage(String imageUrl) {
        this.continueButtonImage = imageUrl;
        if (currentDashboard != null) {
            ImageView buttonImageView = (ImageView) currentDashboard.findViewById(R.id.continueButtonImage);
            imageHelper.load(buttonImageView, imageUrl);
        }
    }

    private String continueButtonImage;

    private void updateViews() {
        TextView continueText = (TextView) currentDashboard.findViewById(R.id.continueText);
        TextView unitText = (TextView) currentDashboard.findViewById(R.id.unitText);
        RelativeLayout defaultViewsLayout = (RelativeLayout) currentDashboard.findViewById(R.id.defaultViews);
        continueText.setText(this.continueText);
        unitText.setText(this.unitText);

        // A new listener is set each time, because every inflation produces a new view tree.
        defaultViewsLayout.setOnClickListener(new DashboardCenterUnitClickListener(this));

        if (continueButtonImage != null) {
            ImageView buttonImageView = (ImageView) currentDashboard.findViewById(R.id.continueButtonImage);
            imageHelper.load(buttonImageView, continueButtonImage);
        }
        // GL and PL tiles exist only in some layouts, so each is reloaded only when found.
        DashboardGLPLTile glTile = (DashboardGLPLTile) currentDashboard.findViewById(R.id.glViewGroup);
        if (glTile != null) {
            glTile.reloadTile();
        }
        DashboardGLPLTile plTile = (DashboardGLPLTile) currentDashboard.findViewById(R.id.plViewGroup);
        if (plTile != null) {
            plTile.reloadTile();
        }
    }

    public interface DashboardCenterFragmentCallback {
        void onUnitFragmentAppear();
    }

    public enum DashboardLayout {
        GL_PL_ADOBE(R.id.glplAdobeViewStub),
        GL_PL(R.id.glplViewStub),
        GL(R.id.glViewStub),
        PL(R.id.plViewStub),
        COUSEWARE(R.id.coursewareViewStub);

        private final int layoutId;

        DashboardLayout(int id) {
            this.layoutId = id;
        }

        /**
         * Maps the mask from refreshDashboard to a layout. Adobe (4) changes the result only when
         * GL and PL are both set: 5 (GL plus Adobe) gives GL, 4 gives COUSEWARE and 7 gives
         * GL_PL_ADOBE. Values outside 0 to 7 give null.
         */
        public static DashboardLayout fromInteger(int value) {
            switch (value) {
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
                default:
                    return null;
            }
        }

        public final int getLayoutId() {
            return this.layoutId;
        }
    }
}
