/*
 * Converts one match of WordFinder's pattern into spoken text for TextNormalizer. The capture
 * groups are tested in the pattern's order, so each token falls into exactly one branch. Numbers
 * are turned into words by the spell helpers, digit by digit when they are long, and ordinals
 * reuse the cardinal spelling. The started flag is set by the first token that produces text and
 * stays set for the life of the instance. From then on each later token is given one leading
 * space.
 */
package com.ef.efekta.asr.textnormalizer;

import java.util.regex.Matcher;

/**
 * Turns each token WordFinder matches into words joined by single spaces: numbers are spelled
 * out, a run of "_" stays "_", and punctuation is dropped for grammars or else kept.
 */
class MatchReplacer {

    /**
     * Indexed by value for 0 to 19; spellDigits also uses it for single digits.
     */
    private static final String[] ONES = {"zero", "one", "two", "three", "four", "five", "six", "seven",
            "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen",
            "seventeen", "eighteen", "nineteen"};
    /**
     * Indexed by n / 10. The first two entries are empty because values below 20 come from ONES.
     */
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy",
            "eighty", "ninety"};
    /**
     * Ordered from largest to smallest and paired by index with SCALE_NAMES.
     */
    private static final long[] SCALES = {1000000000L, 1000000L, 1000L};
    private static final String[] SCALE_NAMES = {"billion", "million", "thousand"};

    /**
     * When true, punctuation is dropped instead of copied through.
     */
    private final boolean grammar;
    private boolean started = false;

    MatchReplacer(String text, boolean grammar) {
        this.grammar = grammar;
    }

    String replace(Matcher m) {
        String s;
        // A run of any length, such as "___", becomes a single "_".
        if (m.group(WordFinder.WILDCARD) != null) {
            s = "_";
        } else if (m.group(WordFinder.TIME) != null) {
            // "7:05" gives "seven oh five", "7:00" gives "seven o'clock" and "10:30" gives "ten
            // thirty".
            int minutes = Integer.parseInt(m.group(WordFinder.TIME + 1));
            s = spell(m.group(WordFinder.TIME)) + (minutes == 0 ? " o'clock"
                    : (minutes < 10 ? " oh " : " ") + spell(m.group(WordFinder.TIME + 1)));
        } else if (m.group(WordFinder.PRICE) != null) {
            // "$1.01" gives "one dollar one cent". "$2,500" loses its comma in spell and gives
            // "two thousand five hundred dollars".
            String dollars = spell(m.group(WordFinder.PRICE));
            String cents = m.group(WordFinder.PRICE + 1);
            s = dollars + (dollars.equals("one") ? " dollar" : " dollars")
                    + (cents == null ? "" : " " + spell(cents) + (cents.equals("01") ? " cent" : " cents"));
        } else if (m.group(WordFinder.ORDINAL) != null) {
            // "21st" is spelled "twenty one" and then becomes "twenty first".
            s = ordinal(spell(m.group(WordFinder.ORDINAL)));
        } else if (m.group(WordFinder.NUMBER) != null) {
            // "3.14%" gives "three point one four percent". Decimals are always read digit by
            // digit.
            String decimals = m.group(WordFinder.NUMBER + 1);
            s = spell(m.group(WordFinder.NUMBER))
                    + (decimals == null ? "" : " point " + spellDigits(decimals))
                    + (m.group(WordFinder.NUMBER + 2) == null ? "" : " percent");
        } else if (m.group(WordFinder.WORD) != null) {
            // The typographic apostrophe is replaced by the ASCII one, so "don’t" and "don't" give
            // the same word.
            s = m.group(WordFinder.WORD).replace('\u2019', '\'');
        } else if (m.group(WordFinder.SPACE) != null || grammar) {
            // The empty result leaves started unchanged, so dropped tokens add no spaces.
            return "";
        } else {
            // Punctuation stays attached to the word before it.
            return m.group();
        }
        // The original spacing does not matter: tokens end up separated by exactly one space.
        String rtn = started ? " " + s : s;
        started = true;
        return rtn;
    }

    /** Spells a run of digits as a number, or digit by digit when it has more than nine. */
    private static String spell(String digits) {
        digits = digits.replace(",", "");
        // Capping numbers at nine digits keeps Long.parseLong within range. For example,
        // "1234567890" is read as "one two three four five six seven eight nine zero".
        return digits.length() > 9 ? spellDigits(digits) : spell(Long.parseLong(digits));
    }

    private static String spellDigits(String digits) {
        String[] words = new String[digits.length()];
        for (int i = 0; i < words.length; i++) {
            words[i] = ONES[digits.charAt(i) - '0'];
        }
        return StringUtil.join(" ", words);
    }

    private static String spell(long n) {
        if (n < 20) {
            return ONES[(int) n];
        }
        if (n < 100) {
            // 45 gives "forty five".
            return TENS[(int) n / 10] + (n % 10 == 0 ? "" : " " + ONES[(int) n % 10]);
        }
        if (n < 1000) {
            // 305 gives "three hundred five", with no "and".
            return ONES[(int) n / 100] + " hundred" + (n % 100 == 0 ? "" : " " + spell(n % 100));
        }
        int i = 0;
        // Since n is at least 1000 here, the loop stops by the last scale. For 1,250 it stops at
        // thousand and gives "one thousand two hundred fifty".
        while (n < SCALES[i]) {
            i++;
        }
        return spell(n / SCALES[i]) + " " + SCALE_NAMES[i] + (n % SCALES[i] == 0 ? "" : " " + spell(n % SCALES[i]));
    }

    /** Turns the last word of a spelled number into its ordinal: "twenty one" gives "twenty first". */
    private static String ordinal(String number) {
        // When there is no space, lastIndexOf returns -1, so head is empty and the whole string is
        // the last word.
        int last = number.lastIndexOf(' ') + 1;
        String head = number.substring(0, last), word = number.substring(last);
        switch (word) {
            case "one": return head + "first";
            case "two": return head + "second";
            case "three": return head + "third";
            case "five": return head + "fifth";
            case "eight": return head + "eighth";
            case "nine": return head + "ninth";
            case "twelve": return head + "twelfth";
        }
        // Regular forms: "twenty" gives "twentieth", "four" gives "fourth", "eleven" gives
        // "eleventh" and "hundred" gives "hundredth".
        return head + (word.endsWith("y") ? word.substring(0, word.length() - 1) + "ieth" : word + "th");
    }
}
