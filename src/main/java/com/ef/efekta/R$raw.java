package com.ef.efekta;

public final class R$raw {
    /**
     * Holds IDs of two raw resources, opened as streams with Resources.openRawResource.
     */
    public static final int aroleplay = 2131099648;
    public static final int scripts = 2131099649;
}
