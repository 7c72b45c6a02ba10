package com.ef.efekta;

public final class R$xml {
    /**
     * Holds the ID of one XML resource, which Resources.getXml opens as a parser.
     */
    public static final int fonts = 2131034112;
}
