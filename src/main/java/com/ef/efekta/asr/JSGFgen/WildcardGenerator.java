package com.ef.efekta.asr.JSGFgen;

import java.io.PrintWriter;
import java.util.List;

/**
 * Writes the same rules as GroupGenerator, with each "_" standing for one or more spoken words:
 * the rule {@code <any>}, a run of phoneme pseudo-words that the dictionary lists. Ten broad
 * phonemes are enough to take up a word, and keep the grammar quick to compile.
 */
public class WildcardGenerator implements GenerateJSGF.RuleGenerator {

    private static final String ANY_RULE = "<any> = (AH | IY | AA | UW | ER | S | T | N | L | R)+;\n";

    @Override
    public void generator(PrintWriter gramWriter, List<String> sentences) {
        // Sentences are numbered from e0, so three sentences give "<sentences> = <e0> | <e1> |
        // <e2>;".
        String sentencesRule = "<sentences> = <e0>", rules = "";
        int e = 0;
        for (String aline : sentences) {
            // Upper-cased after normalizing. "_" has no case, so it survives for the replace
            // below.
            aline = GenerateJSGF.normalizer.normalize(aline, true).toUpperCase();
            if (e > 0) {
                sentencesRule += " | <e" + e + ">";
            }
            rules += "<e" + e + "> = " + aline.replace("_", "<any>") + ";\n";
            e++;
        }
        gramWriter.format("%s", sentencesRule + ";\n");
        gramWriter.format("%s", rules);
        gramWriter.format("%s", ANY_RULE);
    }
}
