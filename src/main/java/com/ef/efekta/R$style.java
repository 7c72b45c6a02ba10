package com.ef.efekta;

/**
 * Maps style and theme names to IDs for setTheme, view constructors and style attributes. Themes
 * and text, button and settings styles share one ID range.
 */
public final class R$style {
    public static final int AppBaseTheme = 2131558400;
    public static final int AppTheme = 2131558401;
    public static final int EFButtonStyle = 2131558402;
    public static final int EFDownloadStatusTextStyle = 2131558403;
    public static final int EFTextViewShadowStyle = 2131558404;
    public static final int EfWhiteButtonStyle = 2131558405;
    /**
     * MyActionBar and StepTheme hold the two highest IDs, 2131558413 and 2131558414, even though
     * they sit mid-list, so a constant's place in this class says nothing about its ID.
     */
    public static final int MyActionBar = 2131558413;
    public static final int QAToolEditText = 2131558406;
    public static final int StepTheme = 2131558414;
    public static final int SubtitleTextStyle = 2131558407;
    public static final int settingAboutTextStyle = 2131558408;
    public static final int settingListItemStyle = 2131558409;
    public static final int settingTitleStyle = 2131558410;
    public static final int settingsButton = 2131558411;
    public static final int tileTitleTextStyle = 2131558412;
}
