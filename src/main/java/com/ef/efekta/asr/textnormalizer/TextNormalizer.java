package com.ef.efekta.asr.textnormalizer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Set of rules used to normalize text.
 */
public class TextNormalizer {

    /**
     * Regular expression
     */
    private Pattern pattern;

    /**
     * Constructor using a default set of rules from file.
     */
    @SuppressWarnings("unused")
    public TextNormalizer() {
        // The path is relative to the working directory, so the rules file must sit under res/
        // there.
        try (FileInputStream inStream = new FileInputStream("res/JavaWordFinder.txt")) {
            InputStreamReader inReader = new InputStreamReader(
                    inStream, Charset.forName("UTF-8"));
            BufferedReader reader = new BufferedReader(inReader);
            String line;
            StringBuilder sb = new StringBuilder();
            // Lines are concatenated without newlines, so a pattern spread over several lines
            // joins into one expression.
            while ((line = reader.readLine()) != null)
            	sb.append(line);
            this.pattern = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Constructor using an explicit rule set.
     *
     * @param rules the rules to be applied to the text.
     */
    @SuppressWarnings("unused")
    public TextNormalizer(String rules)
    {
        try {
            // Matching ignores case, including non-ASCII letters under UNICODE_CASE.
            pattern = Pattern.compile(rules, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Normalization of text according to the default rule set.
     *
     * @param input Text to be normalized
     * @return normalized text
     */
    public String normalize(String input)
    {
        return normalize(input, false);
    }

    /**
     * Normalization of text by handling matches to text based on rule groups and
     * match cases as directed.
     *
     * @param text text to be normalized and returned
     * @param grammar generate normalized string supporting grammar rules
     * @return normalized string.
     */
    public String normalize(String text, boolean grammar)
    {
        MatchReplacer replacer = new MatchReplacer(text, grammar);
        Matcher matcher = this.pattern.matcher(text);
        matcher.groupCount();
        StringBuilder rtnValue = new StringBuilder();
        // Only text matched by the pattern is kept; anything between matches is dropped, and text
        // with no match gives "".
        while (matcher.find()) {
            String s = replacer.replace(matcher);
            rtnValue.append(s);
        }
        return rtnValue.toString();
    }
}
