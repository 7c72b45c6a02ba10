package com.ef.efekta.asr.textnormalizer;

import java.util.List;

public class StringUtil {

    /**
     * Joins an array of strings with a delimiter
     *
     * @param range     strings to join
     * @param delimiter delimiter
     * @return a String
     */
    public static String join(String delimiter, String[] range) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "" and a one-element array gives the element with no delimiter;
        // join("-", {"a","b","c"}) gives "a-b-c".
        if (range.length > 0) {
            for (int i = 0; i < range.length - 1; ++i) {
                sb.append(range[i]);
                sb.append(delimiter);
            }
            sb.append(range[range.length - 1]);
        }
        return sb.toString();
    }

    /**
     * Joins a List of strings with a delimiter
     *
     * @param range     strings to join
     * @param delimiter delimiter
     * @return a String
     */
    public static String join(String delimiter, List<String> range) {
        // Copies the list into an array so both overloads share one joining loop.
        return join(delimiter, range.toArray(new String[0]));
    }

}
