package com.ef.efekta;

/**
 * Gives IDs for three boolean resources, resolved at run time with Resources.getBoolean.
 */
public final class R$bool {
    public static final int ga_autoActivityTracking = 2131165184;
    public static final int ga_debug = 2131165185;
    public static final int ga_reportUncaughtExceptions = 2131165186;
}
