package com.ef.efekta;

/**
 * Groups attribute IDs per custom view for obtainStyledAttributes. Each int constant is the index
 * of one attribute in its array, and a view reads that index from the returned TypedArray.
 */
public final class R$styleable {
    public static final int[] DashboardGLPLTile = new int[]{2130771968};
    public static final int DashboardGLPLTile_lessonType = 0;
    /**
     * Entry 0 is the platform attribute named by Fonts_android_textStyle, and entry 1 equals
     * R$attr.fontFamily, 2130771969.
     */
    public static final int[] Fonts = new int[]{16842903, 2130771969};
    public static final int Fonts_android_textStyle = 0;
    public static final int Fonts_fontFamily = 1;
    /**
     * Indices follow the array order and not the name order: tile_spacing, 2130771971, sits at
     * index 1.
     */
    public static final int[] FourTilesLayout = new int[]{2130771970, 2130771971, 2130771972, 2130771973};
    public static final int FourTilesLayout_center_menu_item_height = 3;
    public static final int FourTilesLayout_center_menu_item_layout = 0;
    public static final int FourTilesLayout_selection_drop = 2;
    public static final int FourTilesLayout_tile_spacing = 1;
    public static final int[] LessonTileView = new int[]{2130771974};
    public static final int LessonTileView_title_gravity = 0;
}
