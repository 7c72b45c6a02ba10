package com.ef.efekta;

public final class R$integer {
    /**
     * Holds IDs for a full and a half card-flip time, read with Resources.getInteger.
     */
    public static final int card_flip_time_full = 2131427328;
    public static final int card_flip_time_half = 2131427329;
}
