package com.ef.efekta.asr.textnormalizer;

/**
 * The regular expression that TextNormalizer applies to a sentence. Every match is one token;
 * MatchReplacer tells the kinds apart by their groups.
 */
public class WordFinder {

    /**
     * Each constant is the first group of its kind. MatchReplacer reads the groups after it by
     * adding 1 or 2, so these must follow the capture order.
     */
    static final int WILDCARD = 1;
    static final int TIME = 2;
    static final int PRICE = 4;
    static final int ORDINAL = 6;
    static final int NUMBER = 7;
    static final int WORD = 10;
    static final int SPACE = 11;

    public static String getPattern() {
        // Alternatives are tried left to right, so 10:30 is taken as a time before it can be taken
        // as a number, and $5 as a price.
        return "(_+)"                                       // 1: wildcard
                + "|(\\d{1,2}):(\\d\\d)"                    // 2, 3: time
                + "|\\$(\\d+(?:,\\d{3})*)(?:\\.(\\d\\d))?"  // 4, 5: price, cents
                + "|(\\d+)(?:st|nd|rd|th)\\b"               // 6: ordinal
                + "|(\\d+(?:,\\d{3})*)(?:\\.(\\d+))?(%)?"   // 7, 8, 9: number, decimals, percent
                + "|(\\p{L}+(?:['\u2019]\\p{L}+)*)"        // 10: word
                + "|(\\s+)"                                 // 11: white space
                + "|(.)";                                   // 12: punctuation
    }
}
