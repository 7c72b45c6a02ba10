package com.ef.efekta;

public final class R$menu {
    /**
     * Holds IDs for three menu resources, inflated with MenuInflater.inflate.
     */
    public static final int activity_dashboard = 2131623936;
    public static final int activity_native = 2131623937;
    public static final int activity_test_native = 2131623938;
}
