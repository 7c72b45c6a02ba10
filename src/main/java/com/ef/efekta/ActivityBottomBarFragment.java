/*
 * Bottom bar fragment that builds one styled button per ActionButtonType once its views are
 * injected and keeps their labels in the current language. On request it shows and enables a
 * subset of buttons, centred horizontally, with a fade-in. The host activity must implement
 * OnBottomBarButtonClickListener and receives the type of each clicked button. actionButtons, the
 * background array and the text list are all indexed by enum ordinal, so the three must stay in
 * the same order.
 */
package com.ef.efekta;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.services.LanguageChangeListener;
import com.ef.efekta.services.LanguageService;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.widget.EFStyledButton;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

@EFragment(R.layout.bottom_bar)
public class ActivityBottomBarFragment extends Fragment implements LanguageChangeListener {

    @ViewById RelativeLayout bottomBarLayout;
    OnBottomBarButtonClickListener buttonClickListener;

    private EnumSet<ActionButtonType> visibleButtons;
    private EnumSet<ActionButtonType> enabledButtons;
    private ArrayList<EFStyledButton> actionButtons;
    private LanguageService languageService;

    /**
     * Casts the host up front so a host without the interface fails at attach time with a clear
     * message instead of at the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            buttonClickListener = (OnBottomBarButtonClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnBottomBarButtonClickListener");
        }
    }

    /**
     * Registers for language changes here and unregisters in onDestroy, so labels follow the
     * language for the fragment's whole life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        languageService = ServiceProvider.getLanguageService();
        languageService.addLanguageChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        languageService.removeLanguageChangeListener(this);
    }
    @AfterViews
    protected void initActionButtons(){
        // Indexed by ordinal: CHECK is pink, RETRY blue and the rest green. The array needs at
        // least one entry per enum constant.
        int[] backgrounds = {
            R.drawable.btn_pink_selector,
            R.drawable.btn_blue_selector,
            R.drawable.btn_green_selector,
            R.drawable.btn_green_selector,
            R.drawable.btn_green_selector,
            R.drawable.btn_green_selector,
            R.drawable.btn_green_selector,
        };

        int visibleButtonNum = ActionButtonType.values().length;
        actionButtons = new ArrayList<EFStyledButton>(visibleButtonNum);
        for (int i=0; i<visibleButtonNum; i++) {
            ActionButtonType type = ActionButtonType.values()[i];
            EFStyledButton button = new EFStyledButton(getActivity());
            button.setY(getResources().getDimension(R.dimen.activity_bottom_top_gap));
            button.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        getResources().getDimensionPixelSize(R.dimen.activity_bottom_height)));
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            button.setTextColor(Color.WHITE);
            button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            // Every button starts invisible until showButtons selects it.
            button.setVisibility(View.INVISIBLE);
            button.setBackgroundDrawable(getResources().getDrawable(backgrounds[i]));
            button.setPadding(Utils.dpToPixels(getActivity(), 12), 0, Utils.dpToPixels(getActivity(), 12), 0);
            button.setOnClickListener(new BottomBarButtonClickListener(this, type));
            bottomBarLayout.addView(button);

            actionButtons.add(button);
        }

        setTexts();
    }


    /**
     * The early exit compares set identity, not contents, so new EnumSet instances with equal
     * contents still cause a full relayout.
     */
    @UiThread
    public void showButtons(EnumSet<ActionButtonType> visibleButtons, EnumSet<ActionButtonType> enabledButtons) {
        // don't do anything if there is nothing to do
        if(this.visibleButtons == visibleButtons && this.enabledButtons == enabledButtons) {
            return;
        }

        this.visibleButtons = visibleButtons;
        this.enabledButtons = enabledButtons;

        // The bar is hidden while buttons move and faded back in by the animate call at the end.
        bottomBarLayout.setAlpha(0);

        for(ActionButtonType buttonType : ActionButtonType.values()) {
            Button button = actionButtons.get(buttonType.ordinal());
            button.setVisibility(visibleButtons.contains(buttonType) ? View.VISIBLE : View.INVISIBLE);
            button.setEnabled(enabledButtons.contains(buttonType));
            button.setTextColor(getResources().getColor(enabledButtons.contains(buttonType) ? R.color.buttonActiveColor : R.color.buttonInactiveColor));
        }

        // Centres the visible buttons. For example, widths 100 and 80 with spacing 10 give 110 +
        // 90 - 10 = 180; in a 400 wide bar the first button goes to x = 110 and the second to x =
        // 220.
        float spacing = getResources().getDimension(R.dimen.activity_bottom_padding);
        float totalWidth = 0;
        for(EFStyledButton button : actionButtons) {
            if(button.getVisibility() == View.VISIBLE) {
                totalWidth += button.getWidth() + spacing;
            }
        }

        // spacing is added once too much
        totalWidth -= spacing;
        float x = (bottomBarLayout.getWidth() - totalWidth) / 2;
        for(EFStyledButton button : actionButtons) {
            if(button.getVisibility() == View.VISIBLE) {
                button.setX(x);
                x += button.getWidth() + spacing;
            }
        }

        bottomBarLayout.animate().alpha(1);
    }

    /**
     * The list follows the enum order: DONE's label is used for both SAVE and DONE, and NEXT's for
     * both NEXT_QUESTION and NEXT_ACTIVITY. The annotation runs it on the UI thread, including
     * calls from onLanguageChanged.
     */
    @UiThread
    void setTexts() {

        List<String> texts = Arrays.asList(new String[]{
                languageService.get(Str.LAN_BOTTOM_BAR_CHECK_ANSWER),
                languageService.get(Str.LAN_BOTTOM_BAR_RETRY),
                languageService.get(Str.LAN_BOTTOM_BAR_NEXT),
                languageService.get(Str.LAN_BOTTOM_BAR_DONE),
                languageService.get(Str.LAN_BOTTOM_BAR_SUBMIT),
                languageService.get(Str.LAN_BOTTOM_BAR_DONE),
                languageService.get(Str.LAN_BOTTOM_BAR_NEXT)
        });

        for (int i=0; i<ActionButtonType.values().length; i++) {
            actionButtons.get(i).setText(texts.get(i));
        }
    }

    @Override
    public void onLanguageChanged() {
        setTexts();
    }

    public enum ActionButtonType {
        // the order must match the backgrounds and texts set up in initActionButtons() and setTexts()
        CHECK,
        RETRY,
        NEXT_QUESTION,
        SAVE,
        SUBMIT,
        DONE,
        NEXT_ACTIVITY
    }

    /**
     * Implemented by the host activity; onAttach enforces this.
     */
    public interface OnBottomBarButtonClickListener {
        public void OnBottomBarButtonClick(ActionButtonType type);
    }
}
