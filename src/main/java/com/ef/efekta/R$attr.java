/*
 * Holds IDs for the app's custom view attributes, which layouts set in XML and views read back
 * through the arrays in R$styleable.
 */
package com.ef.efekta;

public final class R$attr {
    /**
     * These values match the R$styleable arrays, e.g. center_menu_item_layout 2130771970 is entry
     * 0 of FourTilesLayout.
     */
    public static final int center_menu_item_height = 2130771973;
    public static final int center_menu_item_layout = 2130771970;
    public static final int fontFamily = 2130771969;
    public static final int lessonType = 2130771968;
    public static final int selection_drop = 2130771972;
    public static final int tile_spacing = 2130771971;
    public static final int title_gravity = 2130771974;
}
