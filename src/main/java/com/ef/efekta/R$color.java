package com.ef.efekta;

/**
 * Maps each color resource name to its integer ID, so code can fetch the color through
 * Resources.getColor or a similar call instead of hard-coding a value. Every constant is static
 * and final, so callers read it without an instance, and views and layouts can share the same ID.
 */
public final class R$color {
    /**
     * IDs run one apart in name order, from 2130771720-style base 2131230720 here to 2131230744
     * for whiteColor, which gives 25 colors in all, with no gaps between them.
     */
    public static final int activityNavigationBackgourndColor = 2131230720;
    public static final int alertBackgroundColor = 2131230721;
    public static final int blackColor = 2131230722;
    public static final int buttonActiveColor = 2131230723;
    public static final int buttonInactiveColor = 2131230724;
    public static final int centerMenuBackGroundColor = 2131230725;
    public static final int changeLevelLoadCoverColor = 2131230726;
    public static final int changeLevelTextColor = 2131230727;
    public static final int closeLevelActiveColor = 2131230728;
    public static final int closeStepActiveColor = 2131230729;
    public static final int darkText = 2131230730;
    public static final int glpltilebackgroundColor = 2131230731;
    public static final int hideLevelTextColor = 2131230732;
    public static final int levelListBackgroundColor = 2131230733;
    public static final int levelNavigationBackgourndColor = 2131230734;
    public static final int loadingTextColor = 2131230735;
    public static final int passedGreen = 2131230736;
    public static final int settingsButtonActiveColor = 2131230737;
    public static final int settingsButtonInactiveColor = 2131230738;
    public static final int settingsSelectedColor = 2131230739;
    public static final int stepStripBackgroundColor = 2131230740;
    public static final int stepStripContinueTextColor = 2131230741;
    public static final int stepStripTextColor = 2131230742;
    public static final int unitPassedAreaBackgourndColor = 2131230743;
    public static final int whiteColor = 2131230744;
}
