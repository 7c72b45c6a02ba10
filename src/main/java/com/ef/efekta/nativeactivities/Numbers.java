package com.ef.efekta.nativeactivities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spells numbers in lower-case English words, so recognised text with digits compares with option
 * texts that write numbers out.
 */
public class Numbers {

    private static final String[] ONES = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight",
            "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
            "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty",
            "ninety"};

    /**
     * Replaces every run of digits with its words, e.g. "at 4 or 21" gives "at four or twenty-one".
     * Runs of more than nine digits are spelled digit by digit.
     */
    public static String replaceDigitsToLetters(String text) {
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        // StringBuffer is required because Matcher.appendReplacement takes one.
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String digits = matcher.group();
            String words;
            // Nine digits always fit an int (999,999,999), so only longer runs could overflow
            // parseInt. "0123456789" gives "zero one two … nine".
            if (digits.length() > 9) {
                StringBuilder spelled = new StringBuilder();
                for (char digit : digits.toCharArray()) {
                    // \d matches only ASCII digits here, so digit - '0' is always 0 to 9.
                    spelled.append(spelled.length() > 0 ? " " : "").append(ONES[digit - '0']);
                }
                words = spelled.toString();
            } else {
                // Leading zeros are lost: "007" gives "seven".
                words = toWords(Integer.parseInt(digits));
            }
            // The words hold only letters, spaces and hyphens, so nothing needs quoting for
            // appendReplacement.
            matcher.appendReplacement(result, words);
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String toWords(int n) {
        if (n < 20) {
            return ONES[n];
        } else if (n < 100) {
            // 45 gives "forty-five" and 40 gives "forty". TENS[0] and TENS[1] are never read.
            return TENS[n / 10] + (n % 10 == 0 ? "" : "-" + ONES[n % 10]);
        } else if (n < 1000) {
            // 305 gives "three hundred five", with no "and".
            return ONES[n / 100] + " hundred" + (n % 100 == 0 ? "" : " " + toWords(n % 100));
        } else if (n < 1000000) {
            return toWords(n / 1000) + " thousand" + (n % 1000 == 0 ? "" : " " + toWords(n % 1000));
        }
        // Inputs stop at 999,999,999, so the millions part stays below a thousand.
        return toWords(n / 1000000) + " million" + (n % 1000000 == 0 ? "" : " " + toWords(n % 1000000));
    }
}
